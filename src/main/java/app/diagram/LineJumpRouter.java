/*
 * Breaks a polyline with short jump gaps wherever other lines cross it or it crosses one of its
 * own earlier segments, and builds half-circle arcs over those gaps. Subclasses supply the vertex
 * arrays, the lines to compare against, the output model and the filters. computeJumps builds a
 * map from segment index to the jump intervals on that segment. applyJumps rewrites the output as
 * segments with gaps at those intervals, and createArcs turns the same intervals into arc views
 * kept in arcs. Both consume the computeJumps map, and applyJumps replaces each map entry with its
 * merged intervals.
 */
package app.diagram;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Segment;

public abstract class LineJumpRouter extends DiagramNode {

    /**
     * Single-bit masks to combine into an int flag word; bits 14 to 28 have no constant here.
     */
    public static final int FLAG_BIT0 = 1; // 0x00000001; // 2^0 0001
    public static final int FLAG_BIT1 = 2; // 0x00000002; // 2^1 0010
    public static final int FLAG_BIT2 = 4; // 0x00000004; // 2^2 0100
    public static final int FLAG_BIT3 = 8; // 0x00000008; // 2^3 1000
    public static final int FLAG_BIT4 = 16; // 0x00000010; // 2^4
    public static final int FLAG_BIT5 = 32; // 0x00000020; // 2^5
    public static final int FLAG_BIT6 = 64; // 0x00000040; // 2^6
    public static final int FLAG_BIT7 = 128; // 0x00000080; // 2^7
    public static final int FLAG_BIT8 = 256; // 0x00000100; // 2^8
    public static final int FLAG_BIT9 = 512; // 0x00000200; // 2^9
    public static final int FLAG_BIT10 = 1024; // 0x00000400; // 2^10
    public static final int FLAG_BIT11 = 2048; // 0x00000800; // 2^11
    public static final int FLAG_BIT12 = 4096; // 0x00001000; // 2^12
    public static final int FLAG_BIT13 = 8192; // 0x00002000; // 2^13

    public static final int FLAG_BIT29 = 536870912; // 0x20000000; // 2^29
    public static final int FLAG_BIT30 = 1073741824; // 0x40000000; // 2^30

    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte KIND_6 = 6;
    public static final byte KIND_7 = 7;
    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_10 = 10;
    public static final byte KIND_11 = 11;
    public static final byte KIND_12 = 12;
    public static final byte KIND_13 = 13;
    public static final byte KIND_14 = 14;
    public static final byte KIND_15 = 15;
    public static final byte KIND_16 = 16;
    /**
     * Subclasses fall back to KIND_2 when no kind is chosen.
     */
    protected static final byte DEFAULT_KIND = KIND_2;

    /**
     * createArcs only appends to this list; clearArcs is what empties it.
     */
    protected List<LabelView> arcs = new ArrayList<LabelView>(); // Note: jump列を構成するark要素のリスト

    /**
     * Half-length of a jump before line width is added: the effective half-length is jumpSize +
     * lineWidth - 1, so width 1 gives 6 (a 12-unit gap) and width 3 gives 8.
     */
    private static final double jumpSize = 6;
    /**
     * A computed jump endpoint farther than this from its segment cancels the jump.
     */
    private static final double distanceTolerance = 0.1; // Note: 浮動少数点誤差を吸収するイプシロン
    /**
     * Also serves as the distance threshold in isSamePoint, not only for angles.
     */
    private static final double angleTolerance = 0.01; // Note: 浮動少数点誤差を吸収するイプシロン

    /**
     * ルーティング対象を返す
     */
    protected List<? extends DiagramNode> getOtherLines() {
        // Lines tested for crossings with this one in computeJumps.
        return null;
    }

    /**
     * ルーティング後の座標情報をもたせたLineModelを返す
     */
    protected LineModel getOutput() {
        // applyJumps writes the gapped segments here, and its line width widens every jump.
        return null;
    }

    /**
     * Whether the line is curved; curved lines get no jumps.
     */
    protected boolean isCurved(DiagramNode aggregationLine) {
        return false;
    }

    /**
     * 経路選択された線を通る座標配列を返す
     */
    protected GPoint[] getPoints(DiagramNode aggregationLine) {
        // Vertices of the given line, or of this router when passed this; a null result makes the
        // routing steps return early.
        return null;
    }

    protected boolean isExcluded(GPoint point, int index, List<?> excludedLines) {
        // Receives the crossing point, the other line's depth and the exclusions list; true drops
        // that crossing.
        return false;
    }

    /**
     * 配線対象か否かの判定
     */
    protected boolean shouldRoute(DiagramNode aggregationLine) {
        // Returning false skips the other line entirely; this default skips every line, so only
        // self-crossings produce jumps unless overridden.
        return false;
    }

    protected void prepareRouting() {
    }

    protected List<?> getExclusions() {
        // Fetched once per computeJumps and passed to every isExcluded call.
        return Collections.emptyList();
    }

    /**
     * computeJumps() した結果に対して行う
     */
    protected void applyJumps(Map<Integer, List<Segment>> jumps) {
        // Each segment is rebuilt from these same vertices, so the intervals in jumps must come
        // from computeJumps on the same points.
        GPoint[] points = getPoints(this);
        if(points == null) {
            return;
        }

        List<Segment> result = new ArrayList<Segment>(); // 計算結果の線分一時保存先
        Segment child = null;

        // original points
        for(int i = 0; i < points.length - 1; i++) {
            // 1. 分割したもの
            Segment parent = new Segment(points[i], points[i + 1]);

            // 2. 1のうち，ジャンクション区間であるもの
            List<Segment> split = jumps.get(i);
            // Example: segment (0,0)-(30,0) with one jump (9,0)-(21,0) emits (0,0)-(9,0) and
            // (21,0)-(30,0).
            if((split != null) && !split.isEmpty()) {
                // 重なったjump区間を統合
                List<Segment> trimmed = mergeJumpSegments(parent, split);
                // The merged intervals replace the map entry, so a later createArcs draws one arc
                // per merged interval.
                jumps.put(i, trimmed);

                // jump区間の間の線分を追加
                child = parent;
                for(Segment aSplit : jumps.get(i)) {
                    result.add(new Segment(child.x1, child.y1, aSplit.x1, aSplit.y1));
                    // The cursor advances to the jump's end, so the next piece starts after the
                    // gap; this needs the intervals ordered from the segment start, which the
                    // merge step guarantees.
                    child.x1 = aSplit.x2;
                    child.y1 = aSplit.y2;
                }
                // Adds the remainder from the last jump to the segment end.
                result.add(new Segment(child.x1, child.y1, child.x2, child.y2));

            } else {
                // not jumped
                result.add(parent);
            }
        }

        getOutput().setSegments(
                result.toArray(new Segment[result.size()]));
    }

    private List<Segment> mergeJumpSegments(Segment jLine, List<Segment> v) {
        // Orders the intervals by their distance from the segment start, so they run in the
        // direction the segment is walked.
        Collections.sort(v, (lhs, rhs) -> {
            double plhs = lhs.ptSegDist(jLine.getP1());
            double prhs = rhs.ptSegDist(jLine.getP1());
            return (plhs < prhs) ? -1 : (plhs > prhs) ? 1 : 0;
        });

        // 重なり合う区間は後ろの区間に統合する
        Segment[] split = v.toArray(new Segment[v.size()]);
        for(int i = 0; i < split.length - 1; i++) {
            // If an interval ends no closer to the start than the next one begins, the two overlap
            // or touch; the next is stretched back to this one's start and this one is dropped.
            // Example: [9,21] and [18,30] along x become [9,30]. Chains of overlaps collapse
            // forward, because the stretched interval is compared again on the next pass.
            if(!(split[i].getP2().distance(jLine.getP1()) < split[i + 1].getP1().distance(jLine.getP1()))) {
                split[i + 1].setLine(split[i].getP1(), split[i + 1].getP2()); // edit
                split[i] = null; // delete
            }
        }
        List<Segment> trimmed = new ArrayList<Segment>(Arrays.asList(split));
        // Drops every null slot left by merged intervals.
        trimmed.removeAll(Collections.singleton(null));
        return trimmed;
    }

    /**
     * 各線分に対するjump区間を求める
     *
     * @return the map list [src index: int, Segment(p1, p2)]
     */
    protected Map<Integer, List<Segment>> computeJumps() {
        // 1. 前処理
        Map<Integer, List<Segment>> jumps = createJumpMap();
        // No vertices means no map, and null is returned to the caller.
        if(jumps == null) {
            return null;
        }
        List<?> exclusions = getExclusions();

        // 2. 比較対象(aggregationLine)を取得
        for(DiagramNode aggregationLine : getOtherLines()) {
            if(!shouldRoute(aggregationLine)) {
                continue;
            }
            addJumps(aggregationLine, jumps, exclusions);
        }
        // Self-crossings are added after crossings with other lines; the order is irrelevant
        // because mergeJumpSegments re-sorts each list.
        addSelfJumps(jumps);

        return jumps;
    }

    private Map<Integer, List<Segment>> createJumpMap() {
        GPoint[] aPoints = getPoints(this);
        if(aPoints == null) {
            return null;
        }
        Map<Integer, List<Segment>> jumps = new HashMap<Integer, List<Segment>>();
        // Gives one empty list per segment, so jumps.get(kind) in the adders never returns null;
        // fewer than two vertices gives an empty map.
        for(int i = 0; i < aPoints.length - 1; i++) {
            if(jumps.get(i) == null) {
                jumps.put(i, new ArrayList<Segment>());
            }
        }
        return jumps;
    }

    private void addJumps(DiagramNode aggregationLine, Map<Integer, List<Segment>> jumps, List<?> exclusions) {
        GPoint[] aPoints = getPoints(this);
        if(aPoints == null) {
            return;
        }
        GPoint[] arkPoints = getPoints(aggregationLine);
        if(arkPoints == null) {
            return;
        }

        // create & adding line
        double jSize = jumpSize + getOutput().getLineWidth() - 1;
        // Every segment of this line is tested against every segment of the other line, and the
        // jump is recorded under this line's segment index.
        for(int kind = 0; kind < aPoints.length - 1; kind++) { // Note: Inline define order. p1, p2
            Segment aLine = new Segment(aPoints[kind], aPoints[kind + 1]);
            for(int kind2 = 0; kind2 < arkPoints.length - 1; kind2++) { // Note: Inline target order. p1, p2
                Segment arkLine = new Segment(arkPoints[kind2], arkPoints[kind2 + 1]);

                GPoint intersactionPoint = aLine.intersection(arkLine);
                if(intersactionPoint == null) {
                    continue;
                }

                // 特定条件は除外
                if(shouldSkipCrossing(aLine, intersactionPoint, arkPoints)) {
                    continue;
                }
                if(isExcluded(intersactionPoint, aggregationLine.getDepth(), exclusions)) {
                    continue;
                }

                // 新しいjumpを追加
                addJumpSegment(intersactionPoint, aLine, jSize, jumps.get(kind));
            }
        }
    }

    private void addSelfJumps(Map<Integer, List<Segment>> jumps) {
        GPoint[] aPoints = getPoints(this);
        if(aPoints == null) {
            return;
        }

        double jSize = jumpSize + getOutput().getLineWidth() - 1;
        // Segment kind is tested only against segments 0 to kind - 2, skipping its neighbour,
        // which always meets it at the shared vertex. With 4 vertices only segments 2 and 0 are
        // compared, and the jump goes on the later segment. Self-crossings bypass
        // shouldSkipCrossing and isExcluded.
        for(int kind = 1; kind < aPoints.length - 1; kind++) { // Note: Inline define order
            Segment aLine = new Segment(aPoints[kind], aPoints[kind + 1]);
            for(int kind2 = 0; kind2 < kind - 1; kind2++) { // Note: Inline target order
                Segment arkLine = new Segment(aPoints[kind2], aPoints[kind2 + 1]);
                GPoint intersactionPoint = aLine.intersection(arkLine);
                if(intersactionPoint == null) {
                    continue;
                }
                addJumpSegment(intersactionPoint, aLine, jSize, jumps.get(kind));
            }
        }
    }

    private void addJumpSegment(GPoint intersactionPoint, Segment aLine, double arkSize,
            List<Segment> arkLines) {
        // A crossing too close to a segment end yields null here, and no jump is added.
        GPoint[] arkPoints = computeJumpPoints(aLine, intersactionPoint, arkSize);
        if(arkPoints == null) {
            return;
        }

        // p0, p1をルールでソートして，p0-p1 をセグメントとして追加
        Arrays.sort(arkPoints, (lhs, rhs) -> {
            double l = lhs.distance(aLine.getP1());
            double r = rhs.distance(aLine.getP1());
            return (l < r) ? -1 : (l > r) ? 1 : 0;
        });
        arkLines.add(new Segment(arkPoints[0], arkPoints[1]));
    }

    private GPoint[] computeJumpPoints(Segment line, GPoint point, double jumpSize) {
        double angle = getAngle(line);
        // Puts one point jumpSize back and one jumpSize forward along the segment direction.
        // Example: a crossing at (15,0) on (0,0)-(30,0) with size 6 gives (9,0) and (21,0).
        GPoint[] jumpPoints = new GPoint[] {
                new GPoint(
                        point.x - Math.cos(angle) * jumpSize,
                        point.y + Math.sin(angle) * jumpSize),
                new GPoint(
                        point.x + Math.cos(angle) * jumpSize,
                        point.y - Math.sin(angle) * jumpSize) };

        // 両端点が線分上にない場合は対象外
        if(line.ptSegDist(jumpPoints[0]) > distanceTolerance || line.ptSegDist(jumpPoints[1]) > distanceTolerance) {
            return null;
        }

        return jumpPoints;
    }

    private double getAngle(Segment line) {
        double angle;
        // Adds PI to Segment.getAngle when x decreases from P1 to P2, or when x is constant and y
        // decreases; this angle sets both the jump offsets and each arc's start angle.
        if(line.x1 < line.x2) {
            angle = line.getAngle();
        } else if(line.x1 > line.x2) {
            angle = line.getAngle() + Math.PI;
        } else {
            if(line.y1 <= line.y2) {
                angle = line.getAngle();
            } else {
                angle = line.getAngle() + Math.PI;
            }
        }
        return angle;
    }

    protected void createArcs(Map<Integer, List<Segment>> jumps) {
        // JUMP処理: ARKの作成
        for(List<Segment> aLines : jumps.values()) {
            if(aLines == null) {
                continue;
            }
            for(Segment aLine : aLines) {
                Point2D p1 = aLine.getP1();
                Point2D p2 = aLine.getP2();
                // The arc centre is the interval midpoint and the radius a is half its length, so
                // (9,0)-(21,0) gives centre (15,0), a = 6, and a 12x12 bounding box at (9,-6).
                GPoint ctr = new GPoint((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
                double a = Math.sqrt(Math.pow(p1.getX() - ctr.getX(), 2) + Math.pow(p1.getY() - ctr.getY(), 2));
                double x = ctr.getX() - a;
                double y = ctr.getY() - a;

                // The start angle follows the interval's direction, and the 180 degree sweep makes
                // a half circle over the gap.
                double start = Math.toDegrees(getAngle(aLine));
                double sweep = Math.toDegrees(Math.PI);

                arcs.add(new LabelView(x, y, a * 2, a * 2, start, sweep, 0)); // sweepの単位はdegree
            }
        }
    }

    private boolean isSamePoint(GPoint lhs, GPoint rhs) {
        return lhs.distance(rhs) < angleTolerance;
    }

    private boolean isSameAngle(double lhs, Double rhs) {
        // Compares angles modulo PI, so opposite directions (0 and PI) count as parallel, but θ
        // and -θ do not.
        double diff = Math.abs(lhs - rhs) % Math.PI;
        return diff < angleTolerance || Math.PI - diff < angleTolerance;
    }

    protected void clearArcs() {
        // removeFigures gets the arcs before the list is emptied; swapping the steps would pass
        // it an empty list.
        removeFigures(arcs);
        arcs.clear();
    }

    private boolean isEndPoint(GPoint point, GPoint[] points) {
        // A crossing at the other line's first or last vertex, within 0.01, counts as an end
        // point.
        return isSamePoint(point, points[0]) || isSamePoint(point, points[points.length - 1]);
    }

    /**
     * Returns the previous vertex, the matched vertex and the next vertex for the first vertex
     * within 0.01 of the point; the last vertex is never matched.
     */
    private GPoint[] findNeighbors(GPoint point, GPoint[] points) {
        // A match at index 0 makes kind - 1 out of range and ends in the catch returning null;
        // shouldSkipCrossing excludes end points before calling this.
        try {
            for(int kind = 0; kind < points.length - 1; kind++) {
                if(isSamePoint(point, points[kind])) {
                    GPoint[] neighbors = {
                            points[kind - 1],
                            points[kind],
                            points[kind + 1] };
                    return neighbors;
                }
            }
        } catch(Exception e) {
            return null;
        }
        return null;
    }

    private boolean shouldSkipCrossing(Segment line, GPoint point, GPoint[] points) {
        // Crossings at the other line's end points always keep their jump.
        if(isEndPoint(point, points)) {
            return false;
        }
        GPoint[] neighbors = findNeighbors(point, points);
        // A crossing that is not at a vertex keeps its jump.
        if(neighbors == null) {
            return false;
        }
        // Compares this segment's angle with the directions from the vertex back to the previous
        // vertex and on to the next one.
        double angle = line.getAngle();
        double angle2 = neighbors[1].angleTo(neighbors[0]);
        double angle3 = neighbors[1].angleTo(neighbors[2]);

        // Note: 交点が頂点で，隣接する辺のいずれかと平行な場合
        return isSameAngle(angle, angle2) || isSameAngle(angle, angle3);
    }

    public void onRouted() {
    }
}
