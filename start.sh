#!/usr/bin/env bash
# The start: builds the mod with its stand-in host, then runs the stand-in dedicated server console
# (net.minecraft.server.Main) in run/, reading commands and "tick N" lines from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
mkdir -p run
cd run
exec java -cp "../target/classes:$(cat ../target/classpath.txt)" net.minecraft.server.Main
