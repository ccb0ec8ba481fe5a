// Stand-in for the Path Finder library for Processing, which no registry serves: only what GGJ_2022 calls.
package pathfinder;

public class GraphNode {
  private final int id;
  private final float x, y;

  // z is taken in the caller's form; routes here are worked out in the plane.
  public GraphNode(int id, float x, float y, float z) {
    this.id = id;
    this.x = x;
    this.y = y;
  }

  public int id() { return id; }
  public float xf() { return x; }
  public float yf() { return y; }
}
