// Stand-in for Curios's CuriosApi: SKELETON, members to be added.
package top.theillusivec4.curios.api;

public final class CuriosApi {
}
