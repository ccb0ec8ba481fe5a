import java.util.ArrayList;

import pathfinder.Graph;
import pathfinder.GraphEdge;
import pathfinder.GraphNode;
import pathfinder.GraphSearch_Dijkstra;
import pathfinder.IGraphSearch;

import processing.core.PApplet;
import processing.core.PVector;

public class GGJ_2022 extends PApplet {

  // ----------------------------------------------------------------
  // Member Variables

  boolean mpress = false;

  char[] keys = {' ', 'q', 'w', 'a', 's', 'd', 'e', 'f'}; // array of all the keys we use
  boolean[] controls; // whether the keys are being pressed or not
  boolean[] keyPress; // whether the keys have been pressed once not not
  
  Player player; // player character

  City city;
  ArrayList <NPC> npcs;
  int numOfNPCs = 10;
  int NPCMaxHealth = 100;

  ArrayList <Enemy> enemies;
  int enemySpawnCounterMax = 600; // current max frame count for spawning enemies
  int enemySpawnCounter = enemySpawnCounterMax / 5;
  int enemySpawnCounterLimit = 60; // lowest frame count for spawning enemies
  int enemySpawnCountergrowth = 20; // amount the enemy spawn rate increases

  GraphNode gNodes[];
  GraphEdge gEdges[];

  PVector offset = new PVector(0,0);

  int minimapScale = 10;
  int minimapOffset = 20;

  int enemyScore = 0;
  int scareScore = 0;
  int deathScore = 0;


  boolean devView = false; // show graph and debug info if true
  int counter = 0;
  int frameRate = 60;



  // ----------------------------------------------------------------
  // Setup and Draw

  public float round(float n, int d) {
    return(n);
  }

  public void setup() {
    // for circle that's centered, rectangle that's not
    ellipseMode(CENTER); 
    rectMode(CORNER);
    
    // frame rate
    frameRate(frameRate);
    
    // initialize the controls
    controls = new boolean[keys.length];
    keyPress = new boolean[keys.length];
    for(int i = 0; i < keys.length; i++) {
      controls[i] = false;
      keyPress[i] = false;
    }

    enemies = new ArrayList<Enemy>();
    
    city = new City(new PVector(1300, 1300)); 
    player = new Player(new PVector(800, 450));

    gNodes = city.graph.getNodeArray();
    gEdges = city.graph.getAllEdgeArray();

    npcs = new ArrayList<NPC>();
    for (int i = 0; i < numOfNPCs; i++) npcs.add(new NPC());

    GraphNode[] path = makePath(10, 6);
    for (GraphNode node : path) {
      println(node.id());
    }
  }
  
  public void draw() {
    // check key presses
    if(keyPressed) checkKeyPressed();
    if (keyPress[7]) devView = !devView;
    background(255);
    
    pushMatrix(); // tuck offset matrix to be undone later
    
    // screen offset to follow player

    offset.x = min(max(player.pos.x - width / 2, 0), city.size.x - width);
    offset.y = min(max(player.pos.y - height/ 2, 0), city.size.y - height);
    translate(-offset.x, -offset.y);

    // update and display all the actual game stuff
    city.drawCity();
    player.drawPlayer();
    player.updatePlayer();
    // Removing while indexing forward needs i-- so the element shifted into slot i is not skipped.
    // Each frame counts dead NPCs once before they leave the list.
    for (int i = 0; i < npcs.size(); i++) {
      NPC n = npcs.get(i);
      n.updateNPC();
      n.drawNPC();
      if (n.dead) {
        npcs.remove(n);
        deathScore++;
        i--;
      }
    }
    // At most one NPC is respawned per frame, so the population refills over several frames after
    // multiple deaths.
    if (npcs.size() < numOfNPCs) npcs.add(new NPC());
    for (Enemy e : enemies) {
      e.updateEnemy(); 
          // Enemies are updated every frame but drawn only while the player is a wolf or
          // transforming.
          if(!player.wolf && !player.transforming) { // player is in human form and not transforming
             // do nothing
           } else {
              e.drawEnemy();
           }
      
    }
    // The spawn interval shrinks by 20 frames per spawn while above 60; from 600 it takes 27
    // spawns to reach 60 and then stays there. The first enemy appears after 600/5 = 120 frames.
    if (enemySpawnCounter > 0) enemySpawnCounter--;
    else {
      enemies.add(new Enemy());
      enemySpawnCounter = enemySpawnCounterMax;
      if (enemySpawnCounterMax > enemySpawnCounterLimit) 
        enemySpawnCounterMax -= enemySpawnCountergrowth;
    }
    
    if (devView) {
      // draw graph nodes
      fill(255, 0, 255, 72);
      for (GraphNode node : gNodes) {
        ellipse(node.xf(), node.yf(), 10, 10);
      }

      // draw edges between all nodes
      fill(0);
      for (GraphEdge edge : gEdges) {
        line(edge.from().xf(), edge.from().yf(), edge.to().xf(), edge.to().yf());
      }
    }
    

    popMatrix(); // undo screen offset
    minimap();
    score();
    // The action panel sits under the minimap: right-aligned, placed below the map's height of
    // city.size.y divided by minimapScale.
    player.drawActions(new PVector(width - 130 - minimapOffset, 2 * minimapOffset + city.size.y/minimapScale), new PVector(130, 150));
    counter++;
    
    // show control states
    if (devView) {
      fill(0);
      textSize(12);
  
      for (int i = 0; i < keyPress.length; i++) {
        text(str(controls[i]),0,i*15+15);
      }
    }
    // keyPress is a one-frame latch cleared at the end of every draw, so a held key sets it only
    // on the frame checkKeyPressed first sees it.
    for(int i = 0; i < keyPress.length; i++) keyPress[i] = false;
  }
  

  public void minimap() {
    PVector map = new PVector(width - city.size.x/minimapScale - minimapOffset, minimapOffset);

    fill(255, 50);
    rect(map.x, map.y, city.size.x/minimapScale, city.size.y/minimapScale);

    fill(0, 50);
    for (Building b : city.buildings) {
      rect(map.x + b.pos.x/minimapScale, map.y + b.pos.y/minimapScale,
          b.size.x/minimapScale, b.size.y/minimapScale);
    }

    fill(0, 0, 255, 50);
    for (NPC n : npcs) {
      // NPCs outside the city bounds are left off the minimap.
      if (city.inCity(n.pos)) ellipse(map.x + n.pos.x/minimapScale, map.y + n.pos.y/minimapScale,
        20/minimapScale, 20/minimapScale);
    }

    fill(255, 0, 0, 50);
    stroke(255, 0, 0, 50);
    for (Enemy e : enemies) {
      ellipse(map.x + e.pos.x/minimapScale, map.y + e.pos.y/minimapScale,
        30/minimapScale, 30/minimapScale);
    }
    stroke(0);

    fill(255, 50);
    ellipse(map.x + player.pos.x/minimapScale, map.y + player.pos.y/minimapScale,
      25/minimapScale, 25/minimapScale);
  }



  public void score() {
    fill(255, 70);
    rect(minimapOffset, minimapOffset, 483, 50);
    fill(0);
    textSize(18);
    text("Ghosts Destroyed", minimapOffset + 5, minimapOffset + 20);
    text(enemyScore, minimapOffset + 80, minimapOffset + 40);
    text("Villagers Scared", minimapOffset + 190, minimapOffset + 20);
    text(scareScore, minimapOffset + 260, minimapOffset + 40);
    text("Villagers Lost", minimapOffset + 360, minimapOffset + 20);
    text(deathScore, minimapOffset + 410, minimapOffset + 40);
    
  }



  class Building
  {
    PVector pos, size;

    Building(PVector p, PVector s) {
      pos = p;
      size = s;
    }

    Building(int px, int py, int sx, int sy) {
      pos = new PVector(px, py);
      size = new PVector(sx, sy);
    }

    public void drawBuilding()
    {
      fill(0);
      rect(pos.x, pos.y, size.x, size.y);
    }

    /**
     * True when segment a-b crosses any of the four edges of this rectangle. A segment wholly
     * inside the building crosses no edge and returns false.
     */
    public boolean blocks(PVector a, PVector b)
    {
      PVector c1 = pos.copy();
      PVector c2 = new PVector(pos.x + size.x, pos.y);
      PVector c3 = new PVector(pos.x + size.x, pos.y + size.y);
      PVector c4 = new PVector(pos.x, pos.y + size.y);

      if      (blocks(a, b, c1, c2)) return true;
      else if (blocks(a, b, c2, c3)) return true;
      else if (blocks(a, b, c3, c4)) return true;
      else if (blocks(a, b, c1, c4)) return true;

      return false;
    }

    public boolean blocks(PVector a, PVector b, PVector c, PVector d)
    {
      float a1 = b.y-a.y;
      float b1 = a.x-b.x;
      float c1 = a1*a.x + b1*a.y;

      float a2 = d.y-c.y;
      float b2 = c.x-d.x;
      float c2 = a2*c.x+b2*c.y;

      // Lines are written as a1*x + b1*y = c1 and a2*x + b2*y = c2 and solved by Cramer's rule; a
      // zero determinant means parallel or collinear, which is reported as not blocking.
      float det = a1*b2 - a2*b1;

      if(det == 0) return false; // parallel lines
      else
      {
        float x = (b2*c1 - b1*c2)/det;
        float y = (a1*c2 - a2*c1)/det;
        // round to pixel to fix rounding errors
        float ox = x;
        float oy = y;
        x = round(x);
        y = round(y);
        if (devView) {
          fill(0,0,255);
          ellipse(x,y,5,5);
        }
        // check if intersection in range of both lines
        if(((x >= min(a.x, b.x)) || (ox >= min(a.x, b.x))) && ((x <= max(a.x, b.x)) || (ox <= max(a.x, b.x))) && ((x >= min(c.x, d.x)) || (ox >= min(c.x, d.x))) && ((x <= max(c.x, d.x)) || (ox <= max(c.x, d.x)))
         && ((y >= min(a.y, b.y)) || (oy >= min(a.y, b.y))) && ((y <= max(a.y, b.y)) || (oy <= max(a.y, b.y))) && ((y >= min(c.y, d.y)) || (oy >= min(c.y, d.y))) && ((y <= max(c.y, d.y)) || (oy <= max(c.y, d.y)))) return true;
        else return false;
      }
    }

    public boolean inBuilding(PVector p) {
      if (p.x < pos.x || p.x > pos.x + size.x
      || p.y < pos.y || p.y > pos.y + size.y)
        return false;

      return true;
    }
  }

  // ----------------------------------------------------------------
  // City
  // Class to represent the city and it's geometry

  class City
  {
    PVector size; // size of the city
    Building[] buildings; // array of buildings in the city
    Graph graph;
    IGraphSearch pathFinder;
    PVector spawnPoint;


    City(PVector s)
    {
      graph = new Graph();
      
      size = s;
      buildings = new Building[9];

      buildings[0] = new Building(0, 0, 200, 200);
      buildings[1] = new Building   (0, 400, 200, 400);
      buildings[2] = new Building(400, 100, 200, 300);
      buildings[3] = new Building(600, 100, 200, 200);

      buildings[4] = new Building(1000, 0, 300, 300);
      buildings[5] = new Building(400, 600, 300, 200);
      buildings[6] = new Building(900, 600, 200, 400);
      buildings[7] = new Building(500, 1000, 200, 300);
      buildings[8] = new Building(200, 1100, 300, 200);



      // makes graph from text file
      makeGraphFromFile(graph, "city.txt");
      pathFinder = makePathFinder(graph);
      spawnPoint = new PVector(800, 500);

      
    }

    // draw the geometry of the city
    public void drawCity()
    {
      for(Building b : buildings) b.drawBuilding();
    }

    /**
     * Casts a ray from the being to the player; the NPC's sight check relies on this, so any
     * building edge between them hides the player.
     */
    public boolean blocks(Being b) {
      for(Building building : buildings) {
        if (building.blocks(b.pos, player.pos)) return true;
      }
      return false;
    }

    public boolean inCity(PVector p)
    {
      if(p.x < 0 || p.x > size.x || p.y < 0 || p.y > size.y) return false;
      else return true;
    }
    
    public boolean inBuilding(PVector p) {
      for (Building b : buildings) {
        if (b.inBuilding(p)) return true;
      }
      return false;
    }
  }

  class Being {
    PVector pos;
    int size;
    
    Being(PVector p, int s) {
      pos = p;
      size = s;
    }

    public boolean onscreen() {
      return city.inCity(pos);
    }
  }

  // ----------------------------------------------------------------
  // Player
  // Manages all the data relating to the player, and all its methods

  class Player extends Being
  {
    boolean wolf = false; // whether player is in monstrous form
    float speed, speedBoost;
    float dir;
    
    boolean transforming;
    int transformTime;
    int transformCounter;

    int stunCounter;

    int attackRange;
    float attackScope;

    int attackCooldownMax, attackCooldownCounter;
    int attackStunMax;

    int howlCooldownMax, howlCooldownCounter;
    int howlStunMax;
    int howlEffectRad;
    int howlEffectGrowth;

    Player(PVector p) {
      super(p, 20);
      speed = 2;
      speedBoost = 1.5f;
      dir = 0;
      transforming = false;

      transformTime = frameRate;
      transformCounter = 0;

      stunCounter = 0;

      attackRange = 30;
      attackScope = HALF_PI;
      attackCooldownMax = 30;
      attackCooldownCounter = 0;
      attackStunMax = 30;

      howlCooldownMax = 600;
      howlCooldownCounter = 0;
      howlStunMax = 30;
      howlEffectRad = 0;
      howlEffectGrowth = 20;
    }

    public void transform() {
      wolf = !wolf;
      transforming = true;
      transformCounter = 0;
    }

    // draw the player with colours indicating its form and transformation progress
    public void drawPlayer()
    {
      if (!transforming) {
        if (wolf) fill(255, 0, 0);
        else      fill(255);
      } else {
        int amount = PApplet.parseInt(255 * PApplet.parseFloat(transformCounter)/PApplet.parseFloat(transformTime));
        // Colour fades from white to red when becoming a wolf and from red back to white when
        // reverting; amount runs 0..255 over transformTime frames.
        if (wolf) amount = 255 - PApplet.parseInt(255 * PApplet.parseFloat(transformCounter)/PApplet.parseFloat(transformTime));

        fill(255, amount, amount);
      }
      ellipse(pos.x, pos.y, size, size);
      point(pos.x, pos.y);
      PVector direction = PVector.fromAngle(dir).add(pos);
      line(pos.x, pos.y, direction.x, direction.y);
      fill(255,0,0,50);
      noStroke();
      float range = 2 * (attackRange + size/2 + 15);
      arc(pos.x, pos.y, range, range, dir-attackScope/2, dir+attackScope/2);
      stroke(0);

      drawHowl();
    }

    // draw howl animation radius
    public void drawHowl()
    {
      if (howlEffectRad > 0) {
        stroke(255, 0, 0, 90);
        strokeWeight(5);
        noFill();
        ellipse(pos.x, pos.y, 2*howlEffectRad, 2*howlEffectRad);
        stroke(0);
        strokeWeight(1);
        
        howlEffectRad += howlEffectGrowth;
        // The howl ring grows 20 pixels per frame and resets once its radius exceeds the larger
        // window side; 800/20 gives about 40 frames.
        if (howlEffectRad > max(width, height)) howlEffectRad = 0;
      }
    }


    public void drawActions(PVector p, PVector s) {
      int spacing = 10;
      int textSize = PApplet.parseInt(s.y/8 - spacing/2);

      textSize(textSize);

      String movesText = "move - WASD";
      String transformText = "transform - Q";
      String attackText = "attack - SPACE";
      String howlText = "howl - E";

      // draw move text
      fill(255, 75);
      rect(p.x, p.y, s.x, s.y/4 - spacing/2);
      fill(0);
      text(movesText, p.x + s.x/2 - textWidth(movesText)/2, p.y + s.y/4 - textSize);

      // draw transform text
      fill(255, 75);
      rect(p.x, p.y + s.y/4 + spacing/2, s.x, s.y/4 - spacing/2);
      fill(0);
      text(transformText, p.x + s.x/2 - textWidth(transformText)/2, p.y + 2*s.y/4 + 2*spacing/2 - textSize);

      // draw attack cooldown indicator
      noFill();
      noStroke();
      rect(p.x, p.y + 2*s.y/4 + 2*spacing/2, s.x/2 - spacing/2, s.y/4 - spacing/2);
      // percent runs 0 to 1 as the cooldown expires, filling the bar from empty to full.
      float percent = PApplet.parseFloat(attackCooldownMax - attackCooldownCounter)/PApplet.parseFloat(attackCooldownMax);
      fill(255, 75);
      stroke(0);
      rect(p.x, p.y + 2*s.y/4 + 2*spacing/2, (s.x - spacing/2) * percent, s.y/4 - spacing/2);

      // draw attack text
      fill(0);
      text(attackText, p.x + s.x/2 - textWidth(attackText)/2, p.y + 3*s.y/4 + 2*spacing/2 - textSize);
      
      // draw howl cooldown indicator
      noFill();
      noStroke();
      rect(p.x, p.y + 3*s.y/4 + 2*spacing/2, s.x - spacing/2, s.y/4 - spacing/2);
      percent = PApplet.parseFloat(howlCooldownMax - howlCooldownCounter)/PApplet.parseFloat(howlCooldownMax);
      fill(255, 75);
      stroke(0);
      rect(p.x, p.y + 3*s.y/4 + 2*spacing/2, (s.x - spacing/2) * percent, s.y/4 - spacing/2);

      // draw howl text
      fill(0);
      text(howlText, p.x + s.x/2 - textWidth(howlText)/2, p.y + 4*s.y/4 + 2*spacing/2 - textSize);

      
    }
    
    // do things to be updated every frame
    // called in draw loop
    public void updatePlayer() {
      
      // if not stunned
      if (stunCounter == 0) {
        // if transforming, then don't check inputs, just update transforming
        if(transforming)  {
          transformCounter++;
          // transformTime equals frameRate, so a transform lasts about one second and blocks all
          // input meanwhile.
          if (transformCounter == transformTime) transforming = false;
        // otherwise, check inputs and move if need be
        } else {
          move();
          if (controls[1]) transform();
          // we don't want them to ever use the space action if transforming
          else if (controls[0]) {
              if(attackCooldownCounter == 0) {
                if (wolf || transforming) attack(); 
              }  
          } else if (controls[6]) {
              if (howlCooldownCounter == 0) {
                if (wolf || transforming) howl();
              }
          }
        }
      // if stunned, then just reduce stun timer
      } else stunCounter--;

      if (attackCooldownCounter > 0) attackCooldownCounter--;
      if (howlCooldownCounter > 0) howlCooldownCounter--;
      

    }


    public void move() {
      PVector desired = new PVector(0,0);
      if (controls[2]) desired.y -= 1;
      if (controls[4]) desired.y += 1;
      if (controls[3]) desired.x -= 1;
      if (controls[5]) desired.x += 1;
      if (desired.x != 0 || desired.y != 0) dir = desired.heading();

      boolean diagonal = (desired.x != 0 && desired.y != 0);
      // Wolf form adds speedBoost: 2 in human form, 3.5 as wolf.
      float s = speed + speedBoost * PApplet.parseInt(wolf);

      // Dividing by sqrt(2) keeps diagonal speed equal to straight speed.
      if (diagonal) s /= sqrt(2);
      desired.mult(s);
      desired.add(pos);

      if (city.inBuilding(desired) == false) pos = desired.copy();
      // if desired spot is good, go there
      // else, continue along the wall, if there's a wall
      else if (city.inBuilding(new PVector(desired.x,pos.y)) == false) {
        pos.x = desired.x;
      } else if (city.inBuilding(new PVector(pos.x,desired.y)) == false) {
        pos.y = desired.y;
      }
    }

    public void howl() {
      for (NPC n : npcs) n.scared();

      stunCounter = howlStunMax;
      howlCooldownCounter = howlCooldownMax;
      // A radius of 1 only marks the howl animation as active; drawHowl grows it from there.
      howlEffectRad = 1;

    }

    public void attack() {

      for (int i = 0; i < enemies.size(); i++) {
        Enemy e = enemies.get(i);
        float enemyDir = e.pos.copy().sub(pos).heading();
        if (abs(atan2(sin(enemyDir - dir), cos(enemyDir - dir))) < attackScope/2 && dist(pos.x, pos.y, e.pos.x, e.pos.y) <= attackRange + size/2 + e.size) {
          println("HIT!");
          // Removing by object and stepping i back keeps the loop from skipping the next enemy.
          enemies.remove(e);
          enemyScore++;
          i--;
        }
      }
      // Attacking stuns the player and starts the cooldown even when nothing was hit.
      stunCounter = attackStunMax;
      attackCooldownCounter = attackCooldownMax;

    }

  }

  // ----------------------------------------------------------------
  // NPCs

  class NPC extends Being
  {
    boolean afraid;
    GraphNode nextNode;
    ArrayList<GraphNode> path;
    float speed, speedBoost;
    float dir, view;
    int cooldown, cooldownMax;
    int stun, stunMax;
    int health;
    boolean dead;
    
    
    NPC() {
      super(new PVector(0, 0), 15);
      speed = 1.5f;
      speedBoost = 1.5f;
      dir = 0;
      view = PI/4;
      cooldown = 0;
      cooldownMax = 120;
      stun = 0;
      stunMax = 30;
      health = NPCMaxHealth;
      dead = false;
      afraid = false;

      // Graph node ids 9..14 are the entry/exit nodes and 0..8 are interior destinations; spawn
      // picks start in 9..14 and end in 0..8. The graph file must define at least 15 nodes for
      // these indices.
      int start = PApplet.parseInt(random(9,15));
      int end = PApplet.parseInt(random(9));
      makeNPCPath(start, end);
      pos.x = gNodes[start].xf();
      pos.y = gNodes[start].yf();
    }
    
    public void updateNPC() {
      
      if (stun == 0) {
      
        // see if NPC spots player
        boolean spotted = false;
        if(onscreen() && (player.wolf || player.transforming)) {
          float playerDir = player.pos.copy().sub(pos).heading(); // compute angle from NPC to player
          if (abs(atan2(sin(playerDir - dir), cos(playerDir - dir))) < view) {
            // raycast to see if NPC can really see player
            if (!city.blocks(this)) spotted = true;
          }
        }
        if(spotted && !afraid) scared();
  
        // move npc along its path
        if (path.size() > 0) move();
        // otherwise wait out the cooldown, then pick a new path
        else {
          if (afraid) {
            afraid = false;
            // After a fleeing path ends the wait is multiplied by 5; with cooldownMax 120 that is
            // up to 595 frames before a new path.
            cooldown *= 5;
          }
          if (cooldown == 0) {
            // New wandering paths start from the last reached node and may end at any id 0..14.
            makeNPCPath(nextNode.id(), PApplet.parseInt(random(15)));
          } else cooldown--;
        }
      } else stun--;

    }

    // when the NPC can see the player, or the sadistic playter yells
    public void scared() {
      // scareScore counts only the transition into fear, so repeated howls on an already
      // frightened NPC do not add points.
      if (!afraid) scareScore++;
      afraid = true;
      // Scared NPCs head for the nearest of nodes 9..14; starting at 9 and scanning 10..14 covers
      // all six.
      int closestExit = 9;
      for (int i = 10; i < 15; i++) {
        if (dist(gNodes[i].xf(), gNodes[i].yf(), pos.x, pos.y) < dist(gNodes[closestExit].xf(), gNodes[closestExit].yf(), pos.x, pos.y)) closestExit = i;
      }

      makeNPCPath(closestNode(pos), closestExit);
    };


    public void move() {

      float s = speed + PApplet.parseInt(afraid) * speedBoost;

      // Snapping to the node when within one step avoids overshooting and oscillating around it.
      if (dist(pos.x, pos.y, nextNode.xf(), nextNode.yf()) <= s) {
        pos.x = nextNode.xf();
        pos.y = nextNode.yf();
        path.remove(0);

        if (path.size() > 0) nextNode = path.get(0);
        else cooldown = max(PApplet.parseInt(random(cooldownMax)), PApplet.parseInt(random(cooldownMax)));

      } else {
        PVector dist = new PVector(nextNode.xf(), nextNode.yf()).sub(pos);
        dist.normalize().mult(s);
        pos.add(dist);
        dir = dist.heading();
      }

    }
    
    public void drawNPC() {
      // draw circle
      if (stun == 0) {
        if (afraid) fill(255,125,0);
        else fill(0,0,255);
      } else fill(255,0,0);
      
      ellipse(pos.x, pos.y, size, size);

      // draw dir swivel and perception cone
      fill(255,0,0);
      PVector heading = PVector.fromAngle(dir).mult(50).add(pos);
      line(pos.x, pos.y, heading.x, heading.y);
      PVector h1 = PVector.fromAngle(dir-view).mult(200).add(pos);
      PVector h2 = PVector.fromAngle(dir+view).mult(200).add(pos);
      noStroke();
      fill(255, 0, 0, 50);
      triangle(pos.x, pos.y, h1.x, h1.y, h2.x, h2.y);
      stroke(0);
    }

    public void makeNPCPath(int start, int dest)
    {
      GraphNode[] pathArray = makePath(start, dest);

      path = new ArrayList<GraphNode>();
      for (GraphNode n : pathArray) path.add(n);
      // path.get(0) throws if the route is empty, so start and dest must be connected in the
      // graph.
      nextNode = path.get(0);
    } 

    public void getHit(int a)
    {
      health -= a;
      if (health <= 0) die();
      stun = stunMax;
      cooldown = 0;
    }

    public void die() {
      dead = true;
    }

    
  }

  // ----------------------------------------------------------------
  // enemies

  class Enemy extends Being
  {
    NPC target;
    int attack;
    int cooldownMax, cooldownCounter;
    int range;
    float speed;

    

    Enemy() {
      super(city.spawnPoint.copy(), 15);
      attack = 25;
      cooldownMax = 90;
      // New enemies wait a tenth of the cooldown, 9 frames, before acting.
      cooldownCounter = cooldownMax/10;
      range = 40;
      chooseTarget();
     
    }

    public void chooseTarget() {
      target = npcs.get((int)random(npcs.size()));
      // Enemies move 10% faster than their target's base speed, so a frightened NPC with its boost
      // still outruns them.
      speed = target.speed * 1.1f;
    }

    public void drawEnemy() {
      fill(255, 0, 125, 75);
      ellipse(pos.x, pos.y, 10, 10);
    }

    public void updateEnemy() {
            if(target == null){ 
              println("here 1", cooldownCounter);
            }
        if (target.dead) chooseTarget();

        // A target outside the city, such as one that has left through an exit, is swapped for a
        // new random NPC.
        if(city.inCity(target.pos) == false) {
          chooseTarget();
          
        } else {
          // The cooldown gates both attacking and moving, so an enemy stands still for 90 frames
          // after each hit.
          if (cooldownCounter == 0) {
              println("here 2");
            if (dist(pos.x, pos.y, target.pos.x, target.pos.y) <= range) {
              // attack target
              attack(target);
              fill(255,0,0,60);
              ellipse(pos.x, pos.y, 2 * range, 2 * range);
            } else {
                println("here 3");
              // move towards target
              PVector dest = target.pos.copy().sub(pos);
              dest.normalize().mult(speed);
              pos.add(dest);
              println("here", dest);
            }
          } else cooldownCounter--;
        }
    }

    

    public void attack(NPC target) {
      // subtract health
      target.getHit(attack);
      cooldownCounter = cooldownMax;
    }
  }

  // ----------------------------------------------------------------
  // GRAPH SHIT
  // Functions to create and setup the graph

  // Function: makeGraphFromFile
  // Desc: load all node and edges from a text file into the graph
  // Param: g - the graph object to add all the nodes and edges to
  // Param: fname -  name of the cvs file of the format:
  //  <nodes>
  //    index xpos ypos
  //  </nodes>
  //  <edges>
  //    index1 index2 cost/none
  //    index1 index2 cost1 cost2
  //  </edges>
  public void makeGraphFromFile(Graph g, String fname)
  {
    String[] lines;
    int count; // current line in text file pointer
    int mode;

    lines = loadStrings(fname);

    count = 0;
    mode = 0;

    // go through lines of text file
    while(count < lines.length)
    {
      lines[count] = lines[count].trim(); // removes whitespace at beg/end

      // if a line is blank or starts with # ignore it
      if((lines[count].startsWith("#") == false) && (lines[count].length() > 1))
      {
        switch(mode)
        {
          // set the mode
          // 0 - outside <nodes> and <edges> blocks
          // 1 - inside node block
          // 2 - inside edge block
          case 0:
            if(lines[count].equalsIgnoreCase("<nodes>")) mode = 1;
            else if(lines[count].equalsIgnoreCase("<edges>")) mode = 2;
            break;

          case 1:
            if(lines[count].equalsIgnoreCase("</nodes>")) mode = 0;
            else makeNode(lines[count], g);
            break;

          case 2:
            if(lines[count].equalsIgnoreCase("</edges>")) mode = 0;
            else makeEdge(lines[count], g);
            break;
        }
      }
      count++;
    }
  }

  // Function: makeNode
  // Desc: parse one line of the file to create the node at that grid location
  // Param: s - string extracted from the file for this node
  // Param: g - pointer t the graph to add the node
  public void makeNode(String s, Graph g) {
    String[] part;
    float z = 0;

    part = split(s, " ");

    if(part.length >= 3)
    {
      // if we have this many values read them off the line
      int nodeID = Integer.parseInt(part[0]);
      float x = Float.parseFloat(part[1]);
      float y = Float.parseFloat(part[2]);
      // A fourth value on a node line is read as z; otherwise z stays 0.
      if(part.length >= 4) z = Float.parseFloat(part[3]);

      g.addNode(new GraphNode(nodeID, x, y, z));
    }
  }

  // Function: makeEdge
  // Desc: parse one line of the text file to create the edges between two nodes
  // Param: s - string extracted from the text file for this edge
  // Param: g - pointer to hte graph to store the edge
  public void makeEdge(String s, Graph g) 
  {
    float costOut = 0; // cost from node1 to node2
    float costBack = 0; // cost from node2 to node1

    String[] part;

    part = split(s, " ");

    if(part.length >= 3)
    {
      // get the vertex number of the nodes in the graph
      int fromID = Integer.parseInt(part[0]);
      int toID = Integer.parseInt(part[1]);

      // get the original and return costs
      // if a cost is missing or not a number, that direction gets no edge
      try
      {
        costOut = Float.parseFloat(part[2]);
      }
      catch(Exception e)
      {
        costOut = -1;
      }

      try
      {
        costBack = Float.parseFloat(part[3]);
      }
      catch(Exception e)
      {
        costBack = -1;
      }

      if(costOut >= 0) g.addEdge(fromID, toID, costOut);
      if(costBack >= 0) g.addEdge(toID, fromID, costBack);
    }
  }

  public int closestNode(PVector pos) {
    return closestNode(pos, 0);
  }

  public int closestNode(PVector pos, int s) {
    int closest = s;
    for (int i = s; i < gNodes.length; i++) {
      GraphNode n = gNodes[i];
      // closest is set from n.id(), which assumes node ids equal their array indices in gNodes.
      if (dist(n.xf(), n.yf(), pos.x, pos.y) < dist(gNodes[closest].xf(), gNodes[closest].yf(), pos.x, pos.y)) closest = n.id();
    }

    return closest;
  }



  public IGraphSearch makePathFinder(Graph graph)
  {
    // initialise the path finding algorithm
    return new GraphSearch_Dijkstra(graph);
  }

  public GraphNode[] makePath(int start, int dest)
  {
    // find the path between start and dest
    city.pathFinder.search(start, dest, true);
    return city.pathFinder.getRoute();
  }

  // ----------------------------------------------------------------
  // Controls
  // Method to handle all the controls

  public void checkKeyPressed() {
    for(int i = 0; i < controls.length; i++) {
      // A key already held (controls true) is not re-latched, so auto-repeat from the OS does not
      // retrigger keyPress.
      if((key == keys[i]) && !keyPress[i] && !controls[i]) {
        keyPress[i] = true;
        controls[i] = true;
      }
    }
  }
  
  public void keyReleased() {
    println(key);
    for(int i = 0; i < controls.length; i++) {
      if((key == keys[i]) && controls[i]) {
        controls[i] = false;
        // key is overwritten after a release so the draw loop's keyPressed check cannot re-set the
        // control from the stale key value.
        key = '*';
      }
    }
  }

  public void settings() {  size(800, 800);  }
  
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "GGJ_2022" };
    if (passedArgs != null) {  PApplet.main(concat(appletArgs, passedArgs));  } 
    else {  PApplet.main(appletArgs);  }
  }
}
