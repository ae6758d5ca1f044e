// Stand-in for Curios's ICuriosItemHandler: SKELETON, members to be added.
package top.theillusivec4.curios.api.type.capability;

public interface ICuriosItemHandler {
}
