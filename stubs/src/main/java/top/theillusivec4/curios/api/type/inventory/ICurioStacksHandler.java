// Stand-in for Curios's ICurioStacksHandler: SKELETON, members to be added.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
}
