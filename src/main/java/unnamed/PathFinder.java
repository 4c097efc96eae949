package unnamed;

/**
 * A* pathfinding algorithm implementation for grid-based maps.
 * Finds the shortest path between two points using heuristic search.
 */
public final class PathFinder {
    /**
     * All search state is static and shared, so findPath calls must not overlap.
     */
    private static int startNode;
    private static int goalNode;
    /**
     * Cell ids are row * gridWidth + column.
     */
    private static byte[] grid;
    private static int gridWidth;
    /**
     * Open list for A* algorithm.
     * Stores nodes as [nodeId, f(n), h(n), g(n), parentId]
     */
    private static short[][] heap = null;
    /**
     * The heap is 1-based: slot 0 is unused and heapSize is the next free slot, so 1 means empty.
     * Rows are shorts, so cell ids and costs must stay within 32767.
     */
    private static int heapSize = 1;
    /**
     * Closed list for A* algorithm.
     * Stores nodes that have been processed.
     */
    private static short[][] closedList = null;
    private static int closedCount = 0;
    /**
     * Temporary storage for current node being processed.
     */
    private static short[] currentNode = new short[5];
    private static boolean found = false;

    /**
     * Adds a node to the open list heap.
     */
    private static void pushHeap(int nodeId, int h, int g, int parent) {
        // Grows by doubling, and existing rows are moved by reference.
        if (heapSize >= heap.length) {
            short[][] newHeap = new short[heap.length << 1][5];
            System.arraycopy(heap, 0, newHeap, 0, heap.length);
            heap = newHeap;
        }

        // Using <= lets a new node climb past equal f values, so on ties the most recently pushed
        // node tends to come out first.
        int i = heapSize;
        heap[i][0] = (short) nodeId;
        heap[i][2] = (short) h;
        heap[i][3] = (short) g;
        heap[i][1] = (short) (h + g);
        heap[i][4] = (short) parent;
        heapSize++;

        // Bubble up to maintain heap property
        while (i > 1 && heap[i][1] <= heap[i / 2][1]) {
            short[] tmp = heap[i];
            heap[i] = heap[i / 2];
            heap[i / 2] = tmp;
            i /= 2;
        }
    }

    /**
     * Processes a neighbor node during pathfinding.
     */
    private static void relax(int neighborId, int cost) {
        // Catches steps off the top or bottom row. Left and right wrap is ruled out by the
        // caller's column checks.
        if (neighborId < 0 || neighborId >= grid.length) {
            return;
        }

        // Check if already in closed list
        boolean inClosedList = false;
        // Both lists are scanned linearly, so each relax costs time in proportion to the nodes
        // seen so far.
        for (int j = 0; j < closedCount; j++) {
            if (closedList[j][0] == neighborId) {
                inClosedList = true;
                break;
            }
        }

        // Skip if blocked or already processed
        if (inClosedList || isBlocked(grid[neighborId])) {
            return;
        }

        // Check if already in open list
        boolean inOpenList = false;
        for (int i = 1; i < heapSize; i++) {
            if (heap[i][0] == neighborId) {
                inOpenList = true;
                // Check if we found a better path
                if (currentNode[3] + 1 < heap[i][3]) {
                    // Update path in open list
                    heap[i][3] = (short) (currentNode[3] + 1);
                    // f is recomputed from the new g and the stored h before the entry moves up.
                    heap[i][1] = (short) (heap[i][3] + heap[i][2]);
                    heap[i][4] = currentNode[0];
                    short[] tmp = null;
                    // Bubble up to maintain heap property
                    for (int j = i; j > 1 && heap[j][1] <= heap[j / 2][1]; j /= 2) {
                        tmp = heap[j];
                        heap[j] = heap[j / 2];
                        heap[j / 2] = tmp;
                    }
                }
                break;
            }
        }

        if (!inOpenList) {
            int g = currentNode[3] + 1;
            // Manhattan distance. Example: width 10, goal 23 and node 5 give |2-0| + |3-5| = 4.
            int h = Math.abs(goalNode / gridWidth - neighborId / gridWidth) + Math.abs(goalNode % gridWidth - neighborId % gridWidth);
            pushHeap(neighborId, h, g, currentNode[0]);
        }
    }

    /**
     * Finds the shortest path from start to goal using A* algorithm.
     */
    public static short[] findPath(byte[] mapData, int mapWidth, int mapHeight, int startPos, int goalPos) {
        // Returns null when there is no map, the goal index is past its end, or the goal tile is
        // blocked. The start tile is not checked.
        if (mapData == null || goalPos >= mapData.length ||
                isBlocked(mapData[goalPos])) {
            return null;
        }

        try {
            int goal = goalPos;
            int start = startPos;
            int width = mapWidth;
            byte[] map = mapData;

            // Clear previous search data
            grid = null;

            // Initialize pathfinding state
            grid = map;
            gridWidth = width;
            startNode = start;
            goalNode = goal;

            // Reset open and closed lists
            heapSize = 1;
            closedCount = 0;

            // Initialize data structures if needed
            if (heap == null) {
                // Both lists persist across calls and are only ever grown.
                heap = new short[4][5];
            }
            if (closedList == null) {
                closedList = new short[4][5];
            }

            found = false;

            // Start with initial node
            int h = Math.abs(goalNode / gridWidth - startNode / gridWidth) +
                    Math.abs(goalNode % gridWidth - startNode % gridWidth);
            pushHeap(startNode, h, 0, -1);

            // A* search loop
            while (!found && heapSize > 1) {
                // Get current best node from open list
                currentNode[0] = heap[1][0]; // Node ID
                currentNode[3] = heap[1][3]; // g(n) - path cost
                currentNode[2] = heap[1][2]; // h(n) - heuristic
                currentNode[1] = heap[1][1]; // f(n) - total cost
                currentNode[4] = heap[1][4]; // Parent

                // The root is copied by value into currentNode before the last entry overwrites
                // it.
                heap[1][0] = heap[heapSize - 1][0]; // Node ID
                heap[1][2] = heap[heapSize - 1][2]; // h(n)
                heap[1][3] = heap[heapSize - 1][3]; // g(n)
                heap[1][1] = heap[heapSize - 1][1]; // f(n)
                heap[1][4] = heap[heapSize - 1][4]; // Parent
                heapSize--;

                // Bubble down to maintain heap property
                int i = 1;
                short[] tmp = null;
                while (true) {
                    int left = i << 1;
                    int right = (i << 1) + 1;
                    int smallest = i;

                    if (right < heapSize) {
                        // Ties with >= move the parent down past children of equal f.
                        if (heap[smallest][1] >= heap[left][1]) {
                            smallest = left;
                        }
                        if (heap[smallest][1] >= heap[right][1]) {
                            smallest = right;
                        }
                        if (smallest != i) {
                            tmp = heap[i];
                            heap[i] = heap[smallest];
                            heap[smallest] = tmp;
                            i = smallest;
                            continue;
                        }
                    } else if (left < heapSize) {
                        if (heap[i][1] >= heap[left][1]) {
                            tmp = heap[i];
                            heap[i] = heap[left];
                            heap[left] = tmp;
                            i = left;
                            continue;
                        }
                    }
                    break;
                }

                // Add current node to closed list
                short[] nodeData;
                if (closedCount >= closedList.length) {
                    short[][] oldList = closedList;
                    closedList = new short[oldList.length << 1][5];
                    System.arraycopy(oldList, 0, closedList, 0, oldList.length);
                }
                nodeData = currentNode;
                closedList[closedCount][0] = nodeData[0];
                closedList[closedCount][1] = nodeData[1];
                closedList[closedCount][3] = nodeData[3];
                closedList[closedCount][2] = nodeData[2];
                closedList[closedCount][4] = nodeData[4];
                closedCount++;

                // Check if goal reached
                if (currentNode[0] == goalNode) {
                    found = true;
                } else {
                    // Check all neighbors based on movement direction
                    if (currentNode[0] - currentNode[4] == 1) // Moving right
                    {
                        // Every branch relaxes all four neighbours, and only the order differs.
                        // The straight-ahead one comes last, so with ties favouring the latest
                        // push, paths tend to keep their direction. A start at cell 0 has parent
                        // -1, so it takes this branch.
                        relax(currentNode[0] - gridWidth, 1);
                        relax(currentNode[0] + gridWidth, 1);
                        // The column checks keep column 0 and the last column from wrapping into
                        // the neighbouring row.
                        if (currentNode[0] % gridWidth != 0)
                            relax(currentNode[0] - 1, 1);
                        if (currentNode[0] % gridWidth != gridWidth - 1)
                            relax(currentNode[0] + 1, 1);
                    } else if (currentNode[0] - currentNode[4] == -1) // Moving left
                    {
                        relax(currentNode[0] - gridWidth, 1);
                        relax(currentNode[0] + gridWidth, 1);
                        if (currentNode[0] % gridWidth != gridWidth - 1)
                            relax(currentNode[0] + 1, 1);
                        if (currentNode[0] % gridWidth != 0)
                            relax(currentNode[0] - 1, 1);
                    } else if (currentNode[0] - currentNode[4] == gridWidth) // Moving down
                    {
                        relax(currentNode[0] - gridWidth, 1);
                        if (currentNode[0] % gridWidth != gridWidth - 1)
                            relax(currentNode[0] + 1, 1);
                        if (currentNode[0] % gridWidth != 0)
                            relax(currentNode[0] - 1, 1);
                        relax(currentNode[0] + gridWidth, 1);
                    } else if (currentNode[0] - currentNode[4] == -gridWidth) // Moving up
                    {
                        relax(currentNode[0] + gridWidth, 1);
                        if (currentNode[0] % gridWidth != gridWidth - 1)
                            relax(currentNode[0] + 1, 1);
                        if (currentNode[0] % gridWidth != 0)
                            relax(currentNode[0] - 1, 1);
                        relax(currentNode[0] - gridWidth, 1);
                    } else // Otherwise (e.g. the starting node) - check all directions
                    {
                        relax(currentNode[0] - gridWidth, 1); // Up
                        relax(currentNode[0] + gridWidth, 1); // Down
                        if (currentNode[0] % gridWidth != 0)
                            relax(currentNode[0] - 1, 1); // Left
                        if (currentNode[0] % gridWidth != gridWidth - 1)
                            relax(currentNode[0] + 1, 1); // Right
                    }
                }
            }

            if (!found) {
                return null;
            }

            // Reconstruct path from closed list
            short[] path = new short[closedCount];
            int pathIndex = 0;
            // After a success the last closed entry is the goal.
            short[] backtrack = closedList[closedCount - 1];

            // Parents are found by linear search of the closed list. The path is filled goal first
            // and reversed below, so the result starts at startNode. When start equals goal, the
            // path has one cell.
            while (backtrack[0] != startNode) {
                path[pathIndex++] = backtrack[0];
                for (int i = 0; i < closedCount; i++) {
                    if (closedList[i][0] == backtrack[4]) {
                        backtrack = closedList[i];
                        break;
                    }
                }
            }
            path[pathIndex++] = (short) startNode;

            // Reverse the path
            short[] finalPath = new short[pathIndex];
            for (int i = 0; i < pathIndex; i++) {
                finalPath[i] = path[pathIndex - 1 - i];
            }

            return finalPath;
        } catch (Exception e) {
            // Any runtime error during the search, such as an out-of-range start index, is logged
            // and yields null.
            GameUtils.logException(e);
            return null;
        }
    }

    /**
     * Converts the position (x1, y1) to a cell index, for cells x2 wide and
     * y2 high in rows of totalWidth cells.
     */
    public static final int toTileIndex(int x1, int y1, int x2, int y2, int totalWidth) {
        // Example: x1 45 and y1 70, with cells 16 by 16 and totalWidth 20, give 70/16*20 + 45/16 =
        // 80 + 2 = 82.
        return y1 / y2 * totalWidth + x1 / x2;
    }

    /**
     * Checks if a tile is blocked; tile value 0 cannot be walked on.
     */
    private static boolean isBlocked(int tile) {
        if (tile == 0)
            return true;
        return false;
    }
}
