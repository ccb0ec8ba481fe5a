// Stand-in for the Path Finder library for Processing, which no registry serves: only what GGJ_2022 calls.
package pathfinder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;

// Dijkstra's shortest route by edge cost.
public class GraphSearch_Dijkstra implements IGraphSearch {
  private final Graph graph;
  private GraphNode[] route = new GraphNode[0];

  public GraphSearch_Dijkstra(Graph graph) {
    this.graph = graph;
  }

  public void search(int start, int dest, boolean flag) {
    route = new GraphNode[0];
    if (graph.getNode(start) == null) return;
    Map<Integer, Float> cost = new HashMap<Integer, Float>();
    Map<Integer, Integer> previous = new HashMap<Integer, Integer>();
    PriorityQueue<float[]> open = new PriorityQueue<float[]>((a, b) -> Float.compare(a[0], b[0]));
    cost.put(start, 0f);
    open.add(new float[] {0, start});
    while (!open.isEmpty()) {
      float[] head = open.poll();
      int id = (int) head[1];
      if (head[0] > cost.get(id) || id == dest) continue;
      for (GraphEdge edge : graph.edgesFrom(id)) {
        int next = edge.to().id();
        float c = head[0] + edge.cost;
        if (!cost.containsKey(next) || c < cost.get(next)) {
          cost.put(next, c);
          previous.put(next, id);
          open.add(new float[] {c, next});
        }
      }
    }
    if (!cost.containsKey(dest)) return;
    LinkedList<GraphNode> found = new LinkedList<GraphNode>();
    for (Integer id = dest; id != null; id = previous.get(id)) found.addFirst(graph.getNode(id));
    route = found.toArray(new GraphNode[0]);
  }

  public GraphNode[] getRoute() { return route; }
}
