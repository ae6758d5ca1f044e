// Stand-in for Brigadier's CommandDispatcher: the command tree, with parsing, execution and tab completion.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    /** Error texts as Minecraft shows them. */
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    public static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    /** Adds the literal's tree under the root (merging with a same-named one) and returns its node. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node now in the tree, which after a merge is the existing same-named child.
        // Brigadier itself returns the freshly built node, even when its children were merged into
        // an existing one.
        return root.getChildren().stream().filter(n -> n.getName().equals(node.getName())).findFirst().orElse(node);
    }

    /** Parses the input (without a leading slash) and runs the command it names; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResult<S> parse = parse(input, source);
        if (parse.cursor < input.length()) {
            if (parse.error != null) {
                throw parse.error;
            }
            throw new CommandSyntaxException(parse.nodes.isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, input, parse.cursor);
        }
        CommandNode<S> last = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1);
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, input, parse.cursor);
        }
        return last.getCommand().run(new CommandContext<>(source, input, parse.arguments));
    }

    /**
     * Completions for the input with the cursor at its end, as the client's tab key asks for: the
     * children the source can use of the node before the word being typed, literals by prefix and
     * arguments through their suggestion providers.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Parses the raw input itself, where Brigadier's getCompletionSuggestions takes the
        // ParseResults of an earlier parse call.
        ParseResult<S> parse = parse(input, source);
        int cursor = input.length();
        CommandNode<S> parent;
        int start;
        int count = parse.nodes.size();
        if (count == 0) {
            parent = root;
            start = 0;
        } else if (parse.ends.get(count - 1) < cursor) {
            parent = parse.nodes.get(count - 1);
            start = parse.ends.get(count - 1) + 1;
        } else {
            parent = count >= 2 ? parse.nodes.get(count - 2) : root;
            start = parse.starts.get(count - 1);
        }
        start = Math.min(start, cursor);
        String lower = input.toLowerCase(Locale.ROOT);
        CommandContext<S> context = new CommandContext<>(source, input, parse.arguments);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(input, lower, start);
            if (child.isLiteral()) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(child.getName());
                }
                futures.add(builder.buildFuture());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    futures.add(child.getCustomSuggestions().getSuggestions(context, builder));
                } catch (CommandSyntaxException e) {
                    futures.add(Suggestions.empty());
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(ignored -> {
            List<Suggestion> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                all.addAll(future.join().getList());
            }
            return Suggestions.create(all);
        });
    }

    private ParseResult<S> parse(String input, S source) {
        ParseResult<S> result = new ParseResult<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> current = root;
        while (reader.canRead()) {
            int start = reader.getCursor();
            CommandNode<S> matched = null;
            CommandSyntaxException firstError = null;
            for (CommandNode<S> child : relevantChildren(current, reader)) {
                if (!child.canUse(source)) {
                    continue;
                }
                StringReader attempt = new StringReader(reader);
                try {
                    Object value = child.isLiteral() ? null : child.getType().parse(attempt);
                    if (child.isLiteral()) {
                        attempt.setCursor(start + child.getName().length());
                    }
                    if (attempt.canRead() && attempt.peek() != ' ') {
                        throw new CommandSyntaxException(EXPECTED_SEPARATOR, input, attempt.getCursor());
                    }
                    if (value != null) {
                        result.arguments.put(child.getName(), value);
                    }
                    // The first child that parses wins, and a later failing word never leads to a
                    // retry with another child. Brigadier instead parses every relevant child and
                    // keeps the best result.
                    matched = child;
                    reader.setCursor(attempt.getCursor());
                    break;
                } catch (CommandSyntaxException e) {
                    if (firstError == null) {
                        firstError = e;
                    }
                }
            }
            if (matched == null) {
                result.error = firstError;
                break;
            }
            result.nodes.add(matched);
            result.starts.add(start);
            result.ends.add(reader.getCursor());
            current = matched;
            if (!reader.canRead(2)) {
                break;
            }
            reader.skip();
        }
        result.cursor = reader.getCursor();
        return result;
    }

    /** A literal matching the next word exactly is the only candidate; otherwise the argument children are. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        String remaining = reader.getRemaining();
        int space = remaining.indexOf(' ');
        String word = space < 0 ? remaining : remaining.substring(0, space);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) {
                if (child.getName().equals(word)) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private static final class ParseResult<S> {
        private final List<CommandNode<S>> nodes = new ArrayList<>();
        private final List<Integer> starts = new ArrayList<>();
        private final List<Integer> ends = new ArrayList<>();
        private final Map<String, Object> arguments = new LinkedHashMap<>();
        private int cursor;
        private CommandSyntaxException error;
    }
}
