// Stand-in for the Path Finder library for Processing, which no registry serves: only what GGJ_2022 calls.
package pathfinder;

// A one-way edge between two nodes with the cost of going along it.
public class GraphEdge {
  private final GraphNode from, to;
  final float cost;

  GraphEdge(GraphNode from, GraphNode to, float cost) {
    this.from = from;
    this.to = to;
    this.cost = cost;
  }

  public GraphNode from() { return from; }
  public GraphNode to() { return to; }
}
