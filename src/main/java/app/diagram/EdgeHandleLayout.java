/*
 * Turns a drag of an edge's knob or segment into a corrected route and then into an EMF command.
 * createRoute runs first: it hit-tests the drag start against the visible route, stores the handle
 * kind and hit indices in the fields, builds a RoutePath window around the hit and lets
 * adjustSegments move its selected points to the drop location. createRepointCommand then reads
 * handle and route to choose between reconnecting an end (start and end knobs) and rewriting end
 * anchors and bend points (inner knobs and segments). clear resets handle to NONE, after which
 * createRepointCommand yields an unexecutable command.
 */
package app.diagram;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.jmodel.RouteGeometry;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.provider.AnchorConstraintProvider;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * エッジのハンドル操作に応じて経路を補正し、レイアウトコマンドを生成するツール.
 *
 * ハンドルの種類（{@link HandleType}）や経路点の個数に基づいて、
 * ハンドルがドロップされた位置に合わせて経路点の位置を調整する。
 */
public class EdgeHandleLayout extends DiagramView.EdgeHandleBase {

    /** 当たり判定の幅. */
    private static final int hitTolerance = 10;

    /** 線分を前後の点に揃える際の許容範囲. */
    private static final double alignTolerance = 4.0d;

    /**
     * ドラッグ中のハンドル種別.
     */
    protected enum HandleType {
        /** ハンドル選択なし. */
        NONE,
        /** 始点調整ノブ. */
        START_KNOB,
        /** 終点調整ノブ. */
        END_KNOB,
        /** 水平セグメント端調整ノブ. */
        HORIZONTAL_KNOB,
        /** 垂直セグメント端調整ノブ. */
        VERTICAL_KNOB,
        /** 通常の水平セグメント. */
        HORIZONTAL_LINE,
        /** 通常の垂直セグメント. */
        VERTICAL_LINE;
    }

    /** 現時点でドラッグ対象となっているハンドル種別. */
    protected HandleType handle = HandleType.NONE;

    /** 現時点でドラッグ対象となっているノブインデックス (ノブを掴んでいない場合は-1). */
    protected int hitKnobIndex = -1;

    /** 現時点でドラッグ対象となっている線分インデックス (線分を掴んでいない場合は-1). */
    protected int hitLineIndex = -1;

    /**
     * 始点・終点の調整ノブをドラッグ中かを判定する.
     *
     * @return 始点または終点の調整ノブをドラッグ中の場合、trueを返す
     */
    @Override
    protected boolean isAnchorEnabled() {
        // Returns true only for the two handles for which createRepointCommand reconnects an end
        // of the edge.
        return handle == HandleType.START_KNOB || handle == HandleType.END_KNOB;
    }

    /**
     * Resets handle after the base state, so a createRepointCommand call that is not preceded by a
     * new hit in createRoute gives an unexecutable command.
     */
    @Override
    protected void clear() {
        super.clear();
        handle = HandleType.NONE;
    }

    /**
     * ハンドルの種類に応じて経路を補正する.
     *
     * ドラッグ開始位置から掴まれたノブまたは線分を判定し、その周辺の経路点を
     * ドラッグ終了位置に合わせて移動する。
     *
     * @param edge 補正対象のエッジ
     * @param startLocation ハンドルドラッグ開始位置
     * @param endLocation ハンドルドラッグ終了位置
     * @return 補正後の RoutePath、ハンドルが掴まれていない場合は null
     */
    @Override
    protected RoutePath createRoute(Edge edge, GPoint startLocation, GPoint endLocation) {
        LayoutCalculator layoutCalculator = new LayoutCalculator();

        // Both route queries below receive this same offset, so the visible points and the full
        // route points share one coordinate space.
        Point diagramOffsets = layoutCalculator.getOffset(edge);

        // 表示上の経路点と経路全体の点を取得
        GPoint[] pointsBetween = GeometryUtil.toPoints(layoutCalculator.getVisibleRoute(edge, diagramOffsets));
        GPoint[] routePoints = GeometryUtil.toPoints(layoutCalculator.getRoute(edge, diagramOffsets));
        // An array clone shares the GPoint objects of routePoints; only the two end slots are
        // replaced below with new points.
        GPoint[] fixedPoints = routePoints.clone();

        // 始点側・終点側の端点を、接続先との位置関係に応じて補正
        Rectangle2D sourceRect = GeometryUtil.toRectangle(layoutCalculator.getBounds(edge.getSource()));

        // The source end keeps one coordinate of the full route and takes the other from the
        // visible route: when isAligned holds for the source rectangle and the second route point,
        // x comes from the visible start, otherwise y does. The route needs at least two points
        // for this index.
        if (RouteGeometry.isAligned(sourceRect, routePoints[1])) {
            fixedPoints[0] = new GPoint(pointsBetween[0].x, routePoints[0].y);
        } else {
            fixedPoints[0] = new GPoint(routePoints[0].x, pointsBetween[0].y);
        }

        // ix is the last index of the full route and ixB the last index of the visible route; each
        // array is indexed only by its own last index.
        int ix = fixedPoints.length - 1;
        int ixB = pointsBetween.length - 1;
        Rectangle2D targetRect = GeometryUtil.toRectangle(layoutCalculator.getBounds(edge.getTarget()));

        // Same rule for the target end, tested against the point just before the last.
        if (RouteGeometry.isAligned(targetRect, routePoints[ix - 1])) {
            fixedPoints[ix] = new GPoint(pointsBetween[ixB].x, routePoints[ix].y);
        } else {
            fixedPoints[ix] = new GPoint(routePoints[ix].x, pointsBetween[ixB].y);
        }

        // Both hit tests run on the visible points; a knob hit wins over a segment hit because the
        // knob branch is checked first, and -1 means no hit.
        hitKnobIndex = findNearestPoint(startLocation, pointsBetween, hitTolerance);
        hitLineIndex = findIntersectingSegment(startLocation, pointsBetween, hitTolerance);

        // Stays null when neither test hits; the caller then receives null and adjustSegments is
        // not run.
        RoutePath routePath = null;

        if (hitKnobIndex != -1) {
            // The start knob is index 0 and the end knob is matched against the last visible index
            // ixB, while the window for the end knob is placed with the full-route index ix.
            if (hitKnobIndex == 0) {
                // 開始ノブ
                handle = HandleType.START_KNOB;
                // The knob ranges and selections are passed straight to RoutePath as stated. For
                // example, the end knob on a 5-point route gives ix = 4, so the range starts at
                // index 3.
                routePath = new RoutePath(fixedPoints, 0, 2, 0, 1);
            } else if (hitKnobIndex == ixB) {
                // 終点ノブ
                handle = HandleType.END_KNOB;
                routePath = new RoutePath(fixedPoints, ix - 1, 2, ix, 1);
            } else {
                // 中間のノブ: 前後に残る点の数に応じて取得範囲を決め、足りない側は複製する
                if (hitKnobIndex == 1) {
                    // When the knob is also the second-to-last point, the route has only one inner
                    // bend. A route of 3 points with the knob at index 1 reaches this branch.
                    if (hitKnobIndex == routePoints.length - 2) {
                        // 前後とも複製
                        routePath = new RoutePath(fixedPoints, 0, 3, hitKnobIndex - 1, 3);
                        routePath.prependClone();
                        routePath.appendClone();
                    } else {
                        // 始点側(前)のみ複製
                        routePath = new RoutePath(fixedPoints, 0, 4, hitKnobIndex - 1, 3);
                        routePath.prependClone();
                    }
                } else {
                    if (hitKnobIndex == routePoints.length - 2) {
                        // 終点側(後)のみ複製
                        routePath = new RoutePath(fixedPoints, hitKnobIndex - 2, 4, hitKnobIndex - 1, 3);
                        routePath.appendClone();
                    } else {
                        // General inner knob: a knob at index 3 gives the arguments 1, 5, 2, 3, so
                        // three selected points hold the previous point, the knob and the next
                        // one. The branches above shorten the window by one per missing side and
                        // pad it with a clone, which keeps those three selected points for
                        // adjustSegments.
                        routePath = new RoutePath(fixedPoints, hitKnobIndex - 2, 5, hitKnobIndex - 1, 3);
                    }
                }

                // The knob kind follows the window's isVertical and decides, in adjustSegments,
                // which coordinate each neighbour of the knob takes.
                if (routePath.isVertical()) {
                    handle = HandleType.VERTICAL_KNOB;
                } else {
                    handle = HandleType.HORIZONTAL_KNOB;
                }
            }
        } else if (hitLineIndex != -1) {
            // 線分操作の場合、前後に残る点の数に応じて取得範囲を決め、足りない側は複製する
            if (hitLineIndex == 0) {
                // With 2 route points and segment 0, 0 + 2 > 1 holds and both sides are cloned;
                // with 3 points, 2 > 2 fails, so the 3-point window with only a front clone is
                // used.
                if (hitLineIndex + 2 > routePoints.length - 1) {
                    routePath = new RoutePath(fixedPoints, 0, 2, 0, 2);
                    routePath.prependClone();
                    routePath.appendClone();
                } else {
                    routePath = new RoutePath(fixedPoints, 0, 3, 0, 2);
                    routePath.prependClone();
                }
            } else {
                // Same test for later segments: with 4 route points and segment 2, 4 > 3 holds and
                // only a back clone is added; with segment 1, 3 > 3 fails and the 4-point window
                // starting at index 0 is used.
                if (hitLineIndex + 2 > routePoints.length - 1) {
                    routePath = new RoutePath(fixedPoints, hitLineIndex - 1, 3, hitLineIndex, 2);
                    routePath.appendClone();
                } else {
                    routePath = new RoutePath(fixedPoints, hitLineIndex - 1, 4, hitLineIndex, 2);
                }
            }

            // The segment kind follows the window's isVertical and decides whether adjustSegments
            // moves the segment in x or in y.
            if (routePath.isVertical()) {
                handle = HandleType.VERTICAL_LINE;
            } else {
                handle = HandleType.HORIZONTAL_LINE;
            }
        }

        // Points are moved only when a handle was hit; the returned path carries those moved
        // points to the caller.
        if (routePath != null) {
            // ドラッグ終了位置に合わせて経路点を移動
            adjustSegments(layoutCalculator, routePath, edge, endLocation);
        }

        return routePath;
    }

    /**
     * routePath 中の選択された経路点の位置をハンドル種別に応じて調整する.
     *
     * @param layoutCalculator レイアウト計算ツール
     * @param routePath 調整する RoutePath
     * @param edge 調整対象のエッジ
     * @param endLocation ハンドルドラッグ終了位置
     */
    private void adjustSegments(LayoutCalculator layoutCalculator, RoutePath routePath, Edge edge, GPoint endLocation) {
        // points is read only for the coordinates of the neighbours; selectedPoints holds the
        // GPoint objects of the list from getSelectedPoints, and the cases below change those
        // objects in place.
        GPoint[] points = routePath.toMiddleArray();
        GPoint[] selectedPoints = routePath.getSelectedPoints().toArray(new GPoint[0]);

        // Computed once with both directions enabled; the knob cases use it directly, while the
        // segment cases ask computeAnchor again with a single direction.
        GPoint moveTo = computeAnchor(layoutCalculator, routePath, edge, endLocation, true, true);

        switch (handle) {
            case START_KNOB:
                // An end knob moves its single selected point to the drop position in both
                // coordinates.
                selectedPoints[0].setLocation(moveTo);
                break;
            case END_KNOB:
                selectedPoints[0].setLocation(moveTo);
                break;
            case HORIZONTAL_KNOB:
                // Selected points are previous, knob and next: the previous point keeps its x and
                // takes the new y, the knob goes to moveTo and the next point keeps its y and
                // takes the new x, so both joining segments stay axis-parallel. E.g. knob (50,50)
                // dropped at (70,80): previous (10,50) becomes (10,80) and next (50,90) becomes
                // (70,90).
                selectedPoints[0].y = moveTo.y;

                selectedPoints[1].x = moveTo.x;
                selectedPoints[1].y = moveTo.y;

                selectedPoints[2].x = moveTo.x;
                break;
            case VERTICAL_KNOB:
                // Mirror of the horizontal knob: the previous point takes the new x and the next
                // point takes the new y.
                selectedPoints[0].x = moveTo.x;

                selectedPoints[1].x = moveTo.x;
                selectedPoints[1].y = moveTo.y;

                selectedPoints[2].y = moveTo.y;
                break;
            case HORIZONTAL_LINE:
                // A horizontal segment moves only in y. Both ends take the drop y unless it lies
                // within alignTolerance of points[0] or points[3], the points just before and
                // after the segment, in which case they snap to that y; points[0] is checked
                // first. E.g. points[0].y 100 and drop y 102.5 give 100 for both ends.
                GPoint fromLine = computeAnchor(layoutCalculator, routePath, edge, endLocation, false, true);
                if (Math.abs(points[0].y - fromLine.y) < alignTolerance) {
                    selectedPoints[0].y = points[0].y;
                    selectedPoints[1].y = points[0].y;
                } else if (Math.abs(points[3].y - fromLine.y) < alignTolerance) {
                    selectedPoints[0].y = points[3].y;
                    selectedPoints[1].y = points[3].y;
                } else {
                    selectedPoints[0].y = fromLine.y;
                    selectedPoints[1].y = fromLine.y;
                }
                break;
            case VERTICAL_LINE:
                // The same snapping for a vertical segment, on x; a difference of exactly 4.0 does
                // not snap.
                GPoint fromElement = computeAnchor(layoutCalculator, routePath, edge, endLocation, true, false);
                if (Math.abs(points[0].x - fromElement.x) < alignTolerance) {
                    selectedPoints[0].x = points[0].x;
                    selectedPoints[1].x = points[0].x;
                } else if (Math.abs(points[3].x - fromElement.x) < alignTolerance) {
                    selectedPoints[0].x = points[3].x;
                    selectedPoints[1].x = points[3].x;
                } else {
                    selectedPoints[0].x = fromElement.x;
                    selectedPoints[1].x = fromElement.x;
                }
                break;
        }
    }

    /**
     * ハンドルドラッグ終了位置を調整する.
     *
     * このクラスでは位置の複製をそのまま返す。必要に応じてオーバーライドするとよい。
     *
     * @param layoutCalculator レイアウト計算ツール
     * @param routePath 調整する RoutePath
     * @param edge 調整対象のエッジ
     * @param moveTo 終了位置
     * @param horizontal 水平調整を行うか
     * @param vertical 垂直調整を行うか
     * @return 調整後の位置
     */
    protected GPoint computeAnchor(LayoutCalculator layoutCalculator, RoutePath routePath, Edge edge, GPoint moveTo, boolean horizontal, boolean vertical) {
        // The two flags are not read here; adjustSegments passes both as true for knobs, only
        // vertical for horizontal segments and only horizontal for vertical segments.
        return moveTo.clone();
    }

    /**
     * ハンドル操作に応じた再接続・経路更新のコマンドを生成する.
     *
     * @param targetEdge 対象経路
     * @param modelElement ハンドルドラッグ終了位置の要素
     * @param connectToAnchor モデルにアンカーするとき true, しないとき false
     * @param layoutCalculator レイアウト再計算ツール
     * @return 再接続経路計算コマンド
     */
    @Override
    protected Command createRepointCommand(Edge targetEdge, DiagramElement modelElement, boolean connectToAnchor, LayoutCalculator layoutCalculator) {

        // These two must be non-null; a null modelElement is allowed here and is rejected only in
        // the two end-knob cases.
        Objects.requireNonNull(targetEdge, "targetEdge");
        Objects.requireNonNull(layoutCalculator, "layoutCalculator");

        // NONE means that createRoute found no handle or that clear() has reset the state. No
        // command can be built in that case.
        if (handle == HandleType.NONE) {
            // どのハンドルもドラッグされていない
            return UnexecutableCommand.INSTANCE;
        }

        CompoundCommand compoundCommand = new CompoundCommand();

        // Every appended command uses the editing domain of the edge.
        EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(targetEdge);

        // The middle array of route is read for the new end positions. The bounds are offset
        // the same way as in createRoute.
        GPoint[] points = route.toMiddleArray();
        // Source and target bounds receive the edge's offset, as the routes did in createRoute.
        Point diagramOffsets = layoutCalculator.getOffset(targetEdge);
        Rectangle2D sourceBounds = GeometryUtil.toRectangle(layoutCalculator.getSourceBounds(targetEdge, diagramOffsets));
        Rectangle2D targetBounds = GeometryUtil.toRectangle(layoutCalculator.getTargetBounds(targetEdge, diagramOffsets));

        switch (handle) {
            case START_KNOB:
                // Dropping the start on nothing or on the edge itself cannot be turned into a
                // command.
                if (modelElement == null || modelElement == targetEdge) {
                    return UnexecutableCommand.INSTANCE;
                }

                // Edge or Node への始点の再接続
                AnchorConstraint asConstraint = AnchorConstraintProvider.createAnchorConstraint(targetEdge.getLineConstraint(), modelElement, GeometryUtil.toPoint(points[0]));

                // All three branches set the start constraint; they differ only in that a drop on
                // a node other than the current source with connectToAnchor first passes the
                // constraint through adjustConstraint, which in this class returns null.
                if (modelElement instanceof Edge) {
                    compoundCommand.append(setStartConstraint(editingDomain, targetEdge, asConstraint, layoutCalculator));

                } else if (connectToAnchor && modelElement != targetEdge.getSource()) {
                    asConstraint = adjustConstraint(asConstraint);
                    compoundCommand.append(setStartConstraint(editingDomain, targetEdge, asConstraint, layoutCalculator));
                } else {
                    compoundCommand.append(setStartConstraint(editingDomain, targetEdge, asConstraint, layoutCalculator));
                }

                // 接続先が変わった場合は始点を再接続する
                if (modelElement != targetEdge.getSource()) {
                    // Appended after the constraint and only when the drop element differs from
                    // the current source, so a drop on the same source updates the anchor alone.
                    compoundCommand.append(setStartElement(editingDomain, targetEdge, modelElement, layoutCalculator));
                }
                break;
            case END_KNOB:
                if (modelElement == null || modelElement == targetEdge) {
                    return UnexecutableCommand.INSTANCE;
                }

                // 終点の再接続
                asConstraint = AnchorConstraintProvider.createAnchorConstraint(targetEdge.getLineConstraint(), modelElement, GeometryUtil.toPoint(points[points.length - 1]));

                // Same logic as the start knob, using the last middle point and the current
                // target.
                if (modelElement instanceof Edge) {
                    compoundCommand.append(setEndConstraint(editingDomain, targetEdge, asConstraint, layoutCalculator));
                } else if (connectToAnchor && modelElement != targetEdge.getTarget()) {
                    asConstraint = adjustConstraint(asConstraint);
                    compoundCommand.append(setEndConstraint(editingDomain, targetEdge, asConstraint, layoutCalculator));
                } else {
                    compoundCommand.append(setEndConstraint(editingDomain, targetEdge, asConstraint, layoutCalculator));
                }
                if (modelElement != targetEdge.getTarget()) {
                    compoundCommand.append(setEndElement(editingDomain, targetEdge, modelElement, layoutCalculator));
                }
                break;
            case HORIZONTAL_KNOB:
            case VERTICAL_KNOB:
            case HORIZONTAL_LINE:
            case VERTICAL_LINE:
                // 補正後の経路点から新しい経路を求める
                List<GPoint> cPoints = RouteGeometry.buildRoute(sourceBounds, targetBounds, route.getPoints().toArray(new GPoint[0]));
                List<Point> translated = GeometryUtil.toPointList(cPoints);

                // When allPointsInside holds for the rebuilt points, only a bounds command for the
                // source is appended; otherwise the end anchors and the inner points are
                // rewritten.
                if (allPointsInside(targetEdge.getSource(), targetEdge.getTarget(), translated, layoutCalculator)) {
                    compoundCommand.append(createBoundsCommand(targetEdge, targetEdge.getSource(), layoutCalculator));
                } else {
                    // Edge 以外に接続している端点のアンカーを更新
                    if (!(targetEdge.getSource() instanceof Edge)) {
                        // An end attached to another edge keeps its constraint; only ends on
                        // non-edge elements get a new anchor taken from the route.
                        compoundCommand.append(reconnectSourceCommand(targetEdge, layoutCalculator, sourceBounds, targetBounds));
                    }
                    if (!(targetEdge.getTarget() instanceof Edge)) {
                        compoundCommand.append(reconnectTargetCommand(targetEdge, layoutCalculator, sourceBounds, targetBounds));
                    }

                    // 点の位置情報を更新する (the bends: WaypointFeature keeps the ends itself)
                    compoundCommand.append(setWaypoints(editingDomain, targetEdge, translated.subList(1, translated.size() - 1), layoutCalculator));
                }
                break;
            default:
                return UnexecutableCommand.INSTANCE;
        }

        return compoundCommand;
    }

    /**
     * ドロップ先との関連付け方を変更する場合のみ上位でオーバーライドし拡張する.
     *
     * @param asConstraint 元のアンカー制約
     * @return ドロップ先との関連付け方
     */
    protected AnchorConstraint adjustConstraint(AnchorConstraint asConstraint) {
        // The START_KNOB and END_KNOB branches that call this hook pass its result on as the
        // constraint, so here that constraint is null unless a subclass overrides.
        return null;
    }

    /**
     * 終点のアンカー設定コマンドを生成する.
     *
     * @param targetEdge 対象経路
     * @param layoutCalculator レイアウト計算ツール
     * @param sourceBounds 起点の範囲
     * @param targetBounds 終点の範囲
     * @return 終点接続変更コマンド
     */
    protected Command reconnectTargetCommand(Edge targetEdge, LayoutCalculator layoutCalculator, Rectangle2D sourceBounds, Rectangle2D targetBounds) {
        EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(targetEdge);
        // Works on route's points, not on the points rebuilt by RouteGeometry.buildRoute in
        // createRepointCommand.
        List<GPoint> targetPoints = route.getPoints();

        Point targetPoint = findTargetPoint(sourceBounds, targetBounds, targetPoints);

        // 終点がターゲットの中心と一致する場合はアンカーを付けない
        if (targetPoint.getX() == targetBounds.getCenterX() && targetPoint.getY() == targetBounds.getCenterY()) {
            // A point exactly at the target centre, by exact double comparison, is stored with a
            // null constraint; any other point gets an anchor built from getBounds of the target,
            // called without an offset.
            return setEndConstraint(editingDomain, targetEdge, null, layoutCalculator);
        } else {
            AnchorConstraint asConstraint = createAnchorConstraint(layoutCalculator.getBounds(targetEdge.getTarget()), targetPoint);
            return setEndConstraint(editingDomain, targetEdge, asConstraint, layoutCalculator);
        }
    }

    /**
     * 始点のアンカー設定コマンドを生成する.
     *
     * @param targetEdge 対象経路
     * @param layoutCalculator レイアウト計算ツール
     * @param sourceBounds 起点の範囲
     * @param targetBounds 終点の範囲
     * @return 始点接続変更コマンド
     */
    protected Command reconnectSourceCommand(Edge targetEdge, LayoutCalculator layoutCalculator, Rectangle2D sourceBounds, Rectangle2D targetBounds) {
        EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(targetEdge);
        List<GPoint> targetPoints = route.getPoints();

        Point sourcePoint = findSourcePoint(sourceBounds, targetBounds, targetPoints);

        // 始点がソースの中心と一致する場合はアンカーを付けない
        if (sourcePoint.getX() == sourceBounds.getCenterX() && sourcePoint.getY() == sourceBounds.getCenterY()) {
            // Mirror of reconnectTargetCommand for the source end.
            return setStartConstraint(editingDomain, targetEdge, null, layoutCalculator);
        } else {
            AnchorConstraint asConstraint = createAnchorConstraint(layoutCalculator.getBounds(targetEdge.getSource()), sourcePoint);
            return setStartConstraint(editingDomain, targetEdge, asConstraint, layoutCalculator);
        }
    }

    /**
     * AnchorConstraint を生成する.
     *
     * @param targetBounds ターゲットの位置
     * @param point 接点
     * @return アンカータイプの AnchorConstraint
     */
    protected AnchorConstraint createAnchorConstraint(Bounds targetBounds, Point point) {
        return NotationFactory.eINSTANCE.createAnchorConstraint(targetBounds, point);
    }

    /**
     * 新しい始点を探索する.
     *
     * @param sourceBounds 起点の範囲
     * @param targetBounds 終点の範囲
     * @param stationPoints 経路すべての点
     * @return 始点
     */
    private Point findSourcePoint(Rectangle2D sourceBounds, Rectangle2D targetBounds, List<GPoint> stationPoints) {
        Point sourcePoint = null;
        // The iterator starts past the last element, so previous() walks from the end, and both
        // loops below share its position.
        ListIterator<GPoint> iterator = stationPoints.listIterator(stationPoints.size());

        // 後方から辿り、targetBounds を出た最初の点が sourceBounds 内ならそこを始点とする
        while (iterator.hasPrevious()) {
            GPoint point = iterator.previous();

            // A point inside both rectangles counts as being in the target and is skipped.
            if (targetBounds.contains(point)) {
                continue;
            } else if (sourceBounds.contains(point)) {
                sourcePoint = GeometryUtil.toPoint(point);
                break;
            } else {
                // Stops at the first point outside both rectangles; the second loop resumes with
                // the point before it.
                break;
            }
        }

        // さらに前方に進み、sourceBounds に位置する点があればそこを始点とする
        if (sourcePoint == null) {
            // Any earlier point inside sourceBounds is taken. E.g. [S1, S2, N, T1, T2] walked from
            // the end skips T2 and T1, stops at N, then picks S2.
            while (iterator.hasPrevious()) {
                GPoint point = iterator.previous();

                if (sourceBounds.contains(point)) {
                    sourcePoint = GeometryUtil.toPoint(point);
                    break;
                }
            }
        }

        // 始点が求まらなかった場合、先頭位置を始点とする
        if (sourcePoint == null) {
            // Fallback when no point lies in sourceBounds; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            sourcePoint = GeometryUtil.toPoint(stationPoints.get(0));
        }

        return sourcePoint;
    }

    /**
     * 新しい終点を探索するメソッド.
     *
     * @param sourceBounds 起点の範囲
     * @param targetBounds 終点の範囲
     * @param stationPoints 経路すべての点
     * @return 終点
     */
    private Point findTargetPoint(Rectangle2D sourceBounds, Rectangle2D targetBounds, List<GPoint> stationPoints) {
        Point targetPoint = null;
        // Mirror of findSourcePoint that walks forward, again with one iterator shared by both
        // loops.
        Iterator<GPoint> iterator = stationPoints.iterator();

        // 前方から辿り、sourceBounds を出た最初の点が targetBounds 内ならそこを終点とする
        while (iterator.hasNext()) {
            GPoint point = iterator.next();

            // A point inside both rectangles counts as being in the source and is skipped.
            if (sourceBounds.contains(point)) {
                continue;
            } else if (targetBounds.contains(point)) {
                targetPoint = GeometryUtil.toPoint(point);
                break;
            } else {
                break;
            }
        }

        // さらに後方に進み、targetBounds に位置する点があればそこを終点とする
        if (targetPoint == null) {
            // E.g. [S1, S2, N, T1, T2] skips S1 and S2, stops at N, then picks T1.
            while (iterator.hasNext()) {
                GPoint point = iterator.next();

                if (targetBounds.contains(point)) {
                    targetPoint = GeometryUtil.toPoint(point);
                    break;
                }
            }
        }

        // 終点が求まらない場合は、末尾位置を終点とする
        if (targetPoint == null) {
            // Fallback when no point lies in targetBounds; an empty list makes get(-1) throw
            // IndexOutOfBoundsException.
            targetPoint = GeometryUtil.toPoint(stationPoints.get(stationPoints.size() - 1));
        }

        return targetPoint;
    }
}
