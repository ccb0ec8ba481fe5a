/*
 * Drives the real GGJ_2022 sketch from JUnit. Each test launches a fresh sketch whose setup ends
 * in noLoop, so after setup a frame is drawn only when step calls redraw, and waitFor blocks until
 * frameCount has passed a given frame, failing after ten seconds. Key input is faked by setting
 * key and keyPressed before a frame and by calling keyReleased directly. Helpers place villagers
 * and ghosts or write graph files into a temporary folder, and standard output is captured so that
 * printed routes can be checked.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pathfinder.Graph;
import pathfinder.GraphNode;
import processing.core.PApplet;
import processing.core.PVector;

// Runs the real sketch in a window (under xvfb-run where there is no display) and steps it a frame at a time.
class GGJ_2022Test {
  GGJ_2022 sketch;
  /**
   * Kept so that stop can put the real stream back after start redirects it.
   */
  PrintStream stdout = System.out;
  /**
   * Collects everything the sketch prints, including output from setup, because the redirect
   * happens before runSketch.
   */
  ByteArrayOutputStream printed = new ByteArrayOutputStream();
  @TempDir Path dir;

  @BeforeEach
  void start() throws InterruptedException {
    System.setOut(new PrintStream(printed, true));
    // Calling noLoop after the real setup means the sketch draws only when step asks it to, so
    // tests can change fields while no frame is running.
    sketch = new GGJ_2022() { public void setup() { super.setup(); noLoop(); } };
    PApplet.runSketch(new String[] {"GGJ_2022"}, sketch);
    // Waits until frameCount rises above 0, so no test reads fields before setup has filled them.
    waitFor(0);
  }

  @AfterEach
  void stop() {
    // The sketch is disposed before stdout is restored, so anything printed while it shuts down
    // still goes to the buffer.
    sketch.dispose();
    System.setOut(stdout);
  }

  /**
   * Polls every millisecond until frameCount is greater than frame; for example, with frame 5 it
   * returns once frameCount reaches 6, or fails once 10000 ms have passed.
   */
  void waitFor(int frame) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; sketch.frameCount <= frame; Thread.sleep(1))
      assertTrue(System.currentTimeMillis() < end, "frame " + frame + " did not finish");
  }

  void step(int frames) throws InterruptedException {
    for (int i = 0; i < frames; i++) {
      // The count must be read before redraw: if it were read afterwards it could already include
      // the new frame, and the wait would then hang on a frame that noLoop never draws.
      int frame = sketch.frameCount;
      sketch.redraw();
      waitFor(frame);
    }
  }

  /**
   * Runs one frame with the key held; keyPressed stays true for every later frame until release
   * clears it.
   */
  void press(char k) throws InterruptedException {
    sketch.key = k;
    sketch.keyPressed = true;
    step(1);
  }

  /**
   * Runs the release handler on the test thread without drawing a frame.
   */
  void release(char k) {
    sketch.key = k;
    sketch.keyPressed = false;
    sketch.keyReleased();
  }

  /**
   * Scans the half-open rectangle [x0, x1) × [y0, y1) of the canvas and stops at the first pixel
   * whose brightness is below 200.
   */
  boolean darkIn(int x0, int y0, int x1, int y1) {
    for (int x = x0; x < x1; x++)
      for (int y = y0; y < y1; y++)
        if (sketch.brightness(sketch.get(x, y)) < 200) return true;
    return false;
  }

  /**
   * Each call overwrites the same graph.txt, so a test may call this twice.
   */
  Graph graphFrom(String... lines) throws Exception {
    Path file = Files.write(dir.resolve("graph.txt"), Arrays.asList(lines));
    Graph g = new Graph();
    sketch.makeGraphFromFile(g, file.toString());
    return g;
  }

  int[] ids(GraphNode[] nodes) {
    return Arrays.stream(nodes).mapToInt(GraphNode::id).toArray();
  }

  /**
   * Moves villager i and sets its heading, but leaves its path as it was.
   */
  GGJ_2022.NPC villagerAt(int i, float x, float y, float dir) {
    GGJ_2022.NPC n = sketch.npcs.get(i);
    n.pos.set(x, y);
    n.dir = dir;
    return n;
  }

  /**
   * The ghost is built as an inner instance of this sketch and added to the end of enemies.
   */
  GGJ_2022.Enemy ghostAt(float x, float y) {
    GGJ_2022.Enemy e = sketch.new Enemy();
    e.pos.set(x, y);
    sketch.enemies.add(e);
    return e;
  }

  @Test
  void startBuildsTheCityAndShowsThePanels() throws Exception {
    assertEquals(800, sketch.width);
    assertEquals(800, sketch.height);
    assertEquals(9, sketch.city.buildings.length);
    assertEquals(new PVector(800, 450), sketch.player.pos);
    assertEquals(10, sketch.npcs.size());
    // Each villager must start exactly on the first node of its path, and that node's id must be
    // at least 9.
    for (GGJ_2022.NPC n : sketch.npcs) assertTrue(n.path.get(0).id() >= 9 && n.pos.x == n.path.get(0).xf() && n.pos.y == n.path.get(0).yf());
    int[] route = ids(sketch.makePath(10, 6));
    assertEquals(10, route[0]);
    assertEquals(6, route[route.length - 1]);
    // The output printed during setup must begin with the ids of this route, one id per line.
    assertTrue(printed.toString().startsWith(Arrays.stream(route).mapToObj(String::valueOf).collect(Collectors.joining("\n"))));

    step(1);
    // A brightness of 0 means the pixel is fully black.
    assertEquals(0, sketch.brightness(sketch.get(300, 150))); // building at (600, 100) seen from offset (400, 50)
    assertTrue(darkIn(25, 25, 200, 45)); // score panel text
    assertTrue(darkIn(650, 20, 780, 150)); // minimap buildings
    assertTrue(darkIn(650, 280, 780, 320)); // action panel text and howl cooldown bar
  }

  @Test
  void graphFileReadsBlocksSkipsCommentsAndMakesOneWayEdges() throws Exception {
    Graph g = graphFrom("# a comment", "9 9 9", "<nodes>", "0 0 0", "", "# another", "1 10 0 5", "2 20 0", "</nodes>",
        "<edges>", "0 1 1 2", "1 2 none 3", "0 2 4", "</edges>");
    assertArrayEquals(new int[] {0, 1, 2}, ids(g.getNodeArray()));
    assertEquals(List.of("0>1", "0>2", "1>0", "2>1"), Arrays.stream(g.getAllEdgeArray())
        .map(e -> e.from().id() + ">" + e.to().id()).sorted().collect(Collectors.toList()));
  }

  @Test
  void graphFileIgnoresShortLinesAndRejectsBadIds() throws Exception {
    // "1 5" has too few fields to make a node, and "0 0" and "0" make no edge.
    Graph g = graphFrom("<nodes>", "0 0 0", "1 5", "</nodes>", "<edges>", "0 0", "0", "</edges>");
    assertEquals(1, g.getNodeArray().length);
    assertEquals(0, g.getAllEdgeArray().length);
    assertThrows(NumberFormatException.class, () -> graphFrom("<nodes>", "a 0 0", "</nodes>"));
  }

  @Test
  void routesTakeTheCheapestPath() throws Exception {
    // The direct edge costs 10, but the route through node 1 costs 2 + 2 = 4, so the cheaper route
    // must win.
    sketch.city.pathFinder = sketch.makePathFinder(graphFrom("<nodes>", "0 0 0", "1 1 0", "2 2 0", "</nodes>",
        "<edges>", "0 2 10", "0 1 2", "1 2 2", "</edges>"));
    assertArrayEquals(new int[] {0, 1, 2}, ids(sketch.makePath(0, 2)));
    // Edges run one way only, so there is no way back from 2 to 0 and the route comes out empty.
    assertEquals(0, sketch.makePath(2, 0).length);
  }

  @Test
  void movingWalksSlidesAlongWallsAndTheViewFollows() throws Exception {
    press('d');
    assertEquals(new PVector(802, 450), sketch.player.pos);
    press('s');
    // Moving diagonally splits the human step of 2 between the axes: 2/√2 ≈ 1.414 on each.
    assertEquals(802 + 2 / Math.sqrt(2), sketch.player.pos.x, 1e-4);
    assertEquals(450 + 2 / Math.sqrt(2), sketch.player.pos.y, 1e-4);
    release('d');
    release('s');

    sketch.player.wolf = true;
    sketch.player.pos.set(801, 250); // just right of the building at (600, 100, 200, 200)
    press('a');
    assertEquals(new PVector(801, 250), sketch.player.pos);
    // The view keeps the player 400 from its left edge (801 − 400 = 401), while the vertical
    // offset 250 − 400 = −150 is held at 0.
    assertEquals(new PVector(401, 0), sketch.offset);
    press('s');
    assertEquals(801, sketch.player.pos.x, 1e-4);
    // Against the wall the diagonal wolf step of 3.5 keeps only its vertical part, 3.5/√2.
    assertEquals(250 + 3.5 / Math.sqrt(2), sketch.player.pos.y, 1e-4);
    release('a');
    release('s');

    sketch.player.pos.set(1250, 1250);
    step(1);
    // 1250 − 400 would give 850 on each axis, but the offset is capped at 500.
    assertEquals(new PVector(500, 500), sketch.offset);
  }

  @Test
  void transformTakesOneSecondAndIgnoresInput() throws Exception {
    press('q');
    release('q');
    assertTrue(sketch.player.wolf && sketch.player.transforming);
    press('d');
    // Counting from the release of q, 1 + 58 = 59 frames pass with the change still running and
    // the wolf not moving.
    step(58);
    assertTrue(sketch.player.transforming);
    assertEquals(new PVector(800, 450), sketch.player.pos);
    step(2);
    assertFalse(sketch.player.transforming);
    // Two more frames end the change, and exactly one wolf step of 3.5 is taken.
    assertEquals(803.5, sketch.player.pos.x, 1e-4);
    release('d');
    press('q');
    assertFalse(sketch.player.wolf);
  }

  @Test
  void wolfAttackRemovesGhostsInFrontAndCoolsDown() throws Exception {
    // The ghosts stand 30 ahead, 30 behind and 100 ahead of the player.
    GGJ_2022.Enemy front = ghostAt(830, 450), behind = ghostAt(770, 450), far = ghostAt(900, 450);
    press(' ');
    assertEquals(List.of(front, behind, far), sketch.enemies); // no attack in human form
    release(' ');

    sketch.player.wolf = true;
    press(' ');
    assertEquals(List.of(behind, far), sketch.enemies);
    assertEquals(1, sketch.enemyScore);
    // Space is still held from the attack, yet a ghost placed in the same front spot survives the
    // next frame, which shows the cooldown.
    GGJ_2022.Enemy next = ghostAt(830, 450);
    step(1);
    assertTrue(sketch.enemies.contains(next));
  }

  @Test
  void howlScaresEveryVillagerAndCountsTheNewlyScared() throws Exception {
    sketch.npcs.get(0).afraid = true;
    sketch.player.wolf = true;
    press('e');
    release('e');
    for (GGJ_2022.NPC n : sketch.npcs) assertTrue(n.afraid);
    // Ten villagers, one of them already afraid, make 9 newly scared.
    assertEquals(9, sketch.scareScore);
    step(30);
    press('e');
    assertEquals(9, sketch.scareScore);
  }

  @Test
  void villagersWalkRoutesAndFleeFromAWolfInSight() throws Exception {
    GGJ_2022.NPC walker = sketch.npcs.get(1);
    GraphNode from = walker.path.get(0), to = walker.path.get(1);
    step(2);
    assertSame(to, walker.nextNode);
    assertEquals(1.5, PApplet.dist(from.xf(), from.yf(), walker.pos.x, walker.pos.y), 1e-4);

    sketch.player.wolf = true;
    sketch.player.pos.set(700, 500);
    GGJ_2022.NPC hidden = villagerAt(2, 300, 250, 0); // the building at (400, 100) stands between it and the wolf
    GGJ_2022.NPC seeing = villagerAt(0, 600, 500, 0);
    step(1);
    assertFalse(hidden.afraid);
    assertTrue(seeing.afraid);
    assertTrue(seeing.path.get(seeing.path.size() - 1).id() >= 9);
    // In one frame the scared villager moves 3 from where it was placed, heading for a final node
    // with an id of at least 9.
    assertEquals(3, PApplet.dist(600, 500, seeing.pos.x, seeing.pos.y), 1e-4);
  }

  @Test
  void ghostsSpawnChaseAndHitVillagers() throws Exception {
    // No ghost appears in the first 120 frames; the first appears on the frame after.
    step(120);
    assertTrue(sketch.enemies.isEmpty());
    step(1);
    GGJ_2022.Enemy ghost = sketch.enemies.get(0);
    assertEquals(new PVector(800, 500), ghost.pos);
    assertEquals(580, sketch.enemySpawnCounterMax);

    GGJ_2022.NPC target = villagerAt(0, 800, 700, 0);
    target.stun = 1000;
    ghost.target = target;
    ghost.cooldownCounter = 0;
    step(1);
    // The chasing ghost closes the 200 gap by exactly its speed in one frame.
    assertEquals(200 - ghost.speed, PApplet.dist(800, 700, ghost.pos.x, ghost.pos.y), 1e-3);

    ghost.pos.set(800, 690);
    step(1);
    // A hit costs 25 health and starts a 90-frame cooldown.
    assertEquals(75, target.health);
    assertEquals(90, ghost.cooldownCounter);

    target.health = 25;
    ghost.cooldownCounter = 0;
    step(2);
    assertFalse(sketch.npcs.contains(target));
    assertEquals(1, sketch.deathScore);
    // The villager that died is replaced, so there are still 10.
    assertEquals(10, sketch.npcs.size());
  }

  @Test
  void buildingsBlockOnlySightLinesThatCrossTheirWalls() {
    GGJ_2022.Building b = sketch.city.buildings[2]; // (400, 100, 200, 300)
    assertTrue(b.blocks(new PVector(300, 250), new PVector(700, 250)));
    assertFalse(b.blocks(new PVector(300, 450), new PVector(700, 450)));
    // This line stops at x = 390, short of the wall at x = 400.
    assertFalse(b.blocks(new PVector(300, 250), new PVector(390, 250)));
    // Both ends lie inside the building, so no wall is crossed.
    assertFalse(b.blocks(new PVector(450, 200), new PVector(550, 300)));
  }

  @Test
  void fleeingVillagerFollowsTheStreetsFromItsNearestNode() throws Exception {
    GGJ_2022.NPC n = villagerAt(0, 300, 500, 0);
    n.scared();
    assertEquals(sketch.closestNode(n.pos), n.path.get(0).id());
    assertTrue(n.path.size() > 1);
    // No leg between two nodes that follow each other in the route may cross any building.
    for (int i = 1; i < n.path.size(); i++) {
      GraphNode a = n.path.get(i - 1), b = n.path.get(i);
      for (GGJ_2022.Building building : sketch.city.buildings)
        assertFalse(building.blocks(new PVector(a.xf(), a.yf()), new PVector(b.xf(), b.yf())));
    }
  }

  @Test
  void headingsAreComparedAcrossTheSeamAtPi() throws Exception {
    sketch.player.wolf = true;
    // After turning left, the wolf's heading lies near π, so ghosts just above and just below it
    // have headings on either side of the seam between π and −π.
    press('a');
    release('a');
    PVector p = sketch.player.pos;
    GGJ_2022.Enemy above = ghostAt(p.x - 30, p.y - 5), below = ghostAt(p.x - 30, p.y + 5);
    press(' ');
    assertFalse(sketch.enemies.contains(above));
    assertFalse(sketch.enemies.contains(below));

    // The villager faces π, back toward the wolf 100 to its left, and must still count that as
    // seeing it.
    GGJ_2022.NPC n = villagerAt(0, p.x + 100, p.y + 10, PApplet.PI);
    step(1);
    assertTrue(n.afraid);
  }

  @Test
  void fTogglesTheDeveloperView() throws Exception {
    press('f');
    step(1);
    assertTrue(sketch.devView);
    release('f');
    press('f');
    assertFalse(sketch.devView);
  }
}
