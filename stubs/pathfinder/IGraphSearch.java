// Stand-in for the Path Finder library for Processing, which no registry serves: only what GGJ_2022 calls.
package pathfinder;

public interface IGraphSearch {
  // Finds the cheapest route from start to dest; the flag is taken in the caller's form and not used.
  void search(int start, int dest, boolean flag);

  // The last route found, start to dest inclusive; empty when dest can't be reached.
  GraphNode[] getRoute();
}
