// Stand-in for the Path Finder library for Processing, which no registry serves: only what GGJ_2022 calls.
package pathfinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Nodes kept in id order, each with the list of edges that leave it.
public class Graph {
  private final Map<Integer, GraphNode> nodes = new TreeMap<Integer, GraphNode>();
  private final Map<Integer, List<GraphEdge>> edges = new TreeMap<Integer, List<GraphEdge>>();

  public void addNode(GraphNode node) {
    nodes.put(node.id(), node);
    edges.put(node.id(), new ArrayList<GraphEdge>());
  }

  // One direction only: an edge from 'from' to 'to'; ignored unless both nodes are in the graph.
  public void addEdge(int from, int to, float cost) {
    if (nodes.containsKey(from) && nodes.containsKey(to))
      edges.get(from).add(new GraphEdge(nodes.get(from), nodes.get(to), cost));
  }

  GraphNode getNode(int id) { return nodes.get(id); }

  List<GraphEdge> edgesFrom(int id) { return edges.get(id); }

  public GraphNode[] getNodeArray() {
    return nodes.values().toArray(new GraphNode[0]);
  }

  public GraphEdge[] getAllEdgeArray() {
    List<GraphEdge> all = new ArrayList<GraphEdge>();
    for (List<GraphEdge> out : edges.values()) all.addAll(out);
    return all.toArray(new GraphEdge[0]);
  }
}
