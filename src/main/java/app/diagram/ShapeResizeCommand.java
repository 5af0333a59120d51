/*
 * Builds the EMF command for dragging a shape: a move when no knob index was given, a resize of
 * one corner otherwise. updateCommand picks the path and stores the result in the command field; a
 * move may change the parent container and then corrects the offset for the new container. A
 * resize first clamps the drag so width and height stay non-negative, then applies the candidate
 * bounds to a throwaway LayoutCalculator to learn the bounds BoundsCommandFactory would apply, and
 * combines them with the original edges opposite the knob. dispose clears the knob index, which
 * puts the tool back into move mode.
 */
package app.diagram;

import java.awt.event.InputEvent;
import java.util.Objects;
import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.Vector;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 図形の移動・リサイズ処理を行うツール.
 *
 * ノブインデックスが設定されていない場合は移動、設定されている場合はリサイズのコマンドを生成する。
 */
public class ShapeResizeCommand extends ElementDragTool<Connector> {

    /** ロガー. */
    private static final Logger logger = LoggerFactory.getLogger(ShapeResizeCommand.class);

    /** ドラッグされたノブのインデックス. */
    protected Integer knobIndex;

    /**
     * 移動ツールを生成する.
     *
     * @param primary 移動対象の図形
     * @param position ドラッグ開始位置
     */
    public ShapeResizeCommand(Connector primary, GPoint position) {
        super(primary, position);
        // A null index marks move mode, which isIndexUnset reports.
        knobIndex = null;
    }

    /**
     * リサイズ操作を行うツールを生成する.
     *
     * @param primary 移動対象の図形
     * @param position ドラッグ開始位置
     * @param knobIndex リサイズ操作の場合、ノブインデックス
     */
    public ShapeResizeCommand(Connector primary, GPoint position, int knobIndex) {
        super(primary, position);
        // Any int is accepted; an index outside 0 to 3 makes computeResizeBounds return null and
        // the resize unexecutable.
        this.knobIndex = knobIndex;
    }

    /**
     * 移動モードかを示す.
     *
     * サブクラスからも状態が確認できるようにメソッドで提供。
     *
     * @return ノブインデックスが未設定の場合 true
     */
    protected boolean isIndexUnset() {
        return knobIndex == null;
    }

    /**
     * ツール内部の参照を解除する.
     */
    @Override
    public void dispose() {
        super.dispose();
        // After dispose the tool reports move mode.
        knobIndex = null;
    }

    /**
     * フィードバック表示を生成する.
     *
     * @param calculator レイアウト計算ツール
     * @return フィードバック表示
     */
    @Override
    public DiagramNode createFeedback(LayoutCalculator calculator) {
        Objects.requireNonNull(calculator, "layoutCalculator");

        // メインの図形と子ツールのフィードバックをまとめる
        DiagramNode feedback = new DiagramNode();
        // The primary figure is built from the shape's bounds with its offset applied, then each
        // sub-tool adds its own layout.
        feedback.addChild(getPrimary().createFromBounds(getShapeBounds(calculator)));

        for (ShapeChild subTool : subTools) {
            feedback.addChild(subTool.layout(calculator));
        }

        return feedback;
    }

    /**
     * メインの図形位置を取得する.
     *
     * @param calculator レイアウト計算ツール
     * @return メインノードの図形位置
     */
    protected Bounds getShapeBounds(LayoutCalculator calculator) {
        // In diagram coordinates: a nested shape's bounds are relative to its (pending) container.
        return calculator.getBounds(getPrimary().getNotifier(), calculator.getOffset(getPrimary().getNotifier()));
    }

    /**
     * ドロップ位置に応じて移動またはリサイズのコマンドを生成する.
     *
     * @param endLocation ドロップ位置
     * @param calculator レイアウト計算ツール
     * @param feedback フィードバック表示
     * @param constraints 制約
     * @param event ドラッグ時のマウスイベント
     */
    @Override
    public void updateCommand(GPoint endLocation, LayoutCalculator calculator, DiagramNode feedback, Set<?> constraints, InputEvent event) {
        Objects.requireNonNull(endLocation, "endLocation");
        Objects.requireNonNull(calculator, "layoutCalculator");
        Objects.requireNonNull(constraints, "constraints");

        // Only Shape notifiers can be moved or resized; anything else leaves an unexecutable
        // command.
        if (!(getPrimary().getNotifier() instanceof Shape)) {
            this.command = UnexecutableCommand.INSTANCE;
            return;
        }

        Shape shape = (Shape) getPrimary().getNotifier();

        // The resize path unboxes knobIndex in createResizeCommand, which this check keeps from
        // ever seeing null.
        if (isIndexUnset()) {
            this.command = createMoveCommand(shape, endLocation, feedback, calculator, event);
        } else {
            this.command = createResizeCommand(shape, endLocation, feedback, calculator);
        }
    }

    /**
     * 移動コマンドを生成する.
     *
     * @param shape 移動対象の図形
     * @param endLocation ドロップ位置
     * @param feedback フィードバック表示
     * @param layoutCalculator 経路計算ツール
     * @param event ドラッグ時のマウスイベント
     * @return 移動コマンド
     */
    protected Command createMoveCommand(Shape shape, GPoint endLocation, DiagramNode feedback, LayoutCalculator layoutCalculator, InputEvent event) {
        Vector vector = toOffset(endLocation);

        // ドロップされた位置と移動前の位置から計算してオフセットが 0 のときは何もしない。
        if (isZero(vector)) {
            return IdentityCommand.INSTANCE;
        }

        EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(shape);
        // The request built from the drop location and event supplies the drop target used to
        // detect a container change.
        CommandContext context = createEditRequest(layoutCalculator, endLocation, feedback, event);
        DiagramElement newContainer = context.getDropTarget();
        CompoundCommand command = new CompoundCommand();

        // A null drop target or the current parent counts as a move within the same container.
        if (newContainer != null && newContainer != shape.getParent()) {
            // コンテナが変更された場合、新しいコンテナ基準に補正した移動量で移動する
            Vector offset = computeRelocatedVector(newContainer, shape, vector, layoutCalculator);

            command.append(ReconnectCommandFactory.create(editingDomain, context, shape, offset));

            // 新しいコンテナに追加する
            command.append(AnchorCommandFactory.create(editingDomain, context, newContainer, FeatureLookup.find(shape.eClass(), DIPackage.Literals.DIAGRAM_ELEMENT__CHILDREN), shape, 0));

            // The new parent is recorded on the context's EditKey; when none is present only a
            // warning is logged and the command is still returned.
            EditKey editKey = CommandContext.lookup(context, EditKey.class);

            if (editKey != null) {
                editKey.put(shape, DIPackage.Literals.DIAGRAM_ELEMENT__PARENT, newContainer);
            } else {
                logger.warn("FeatureAccessor is not set in context." );
            }
        } else {
            // 同じコンテナ内での移動
            command.append(ReconnectCommandFactory.create(editingDomain, context, shape, vector));
        }

        // unwrap returns the only child when exactly one command was appended, otherwise the
        // compound itself.
        return command.unwrap();
    }

    /**
     * 移動量を新しいコンテナ基準の値に補正する.
     *
     * @param container 新しいコンテナ
     * @param shape 移動対象の図形
     * @param offset 移動量
     * @param calculator レイアウト計算ツール
     * @return 補正後の移動量
     */
    protected Vector computeRelocatedVector(DiagramElement container, Shape shape, Vector offset, LayoutCalculator calculator) {
        // Works on a new vector, so the caller's vector is left unchanged.
        Vector compensatedVector = NotationFactory.eINSTANCE.createVector(offset.getX(), offset.getY());

        // Adds the shape's current parent offset and subtracts the new container's offset
        // converted for the shape. E.g. drag (10,0), parent offset (50,20) and container offset
        // (80,40) give (10+50-80, 0+20-40) = (-20,-20).
        if (shape.getParent() instanceof Shape) {
            Point parentOffset = calculator.getOffset(shape);
            compensatedVector.setX(compensatedVector.getX() + parentOffset.getX());
            compensatedVector.setY(compensatedVector.getY() + parentOffset.getY());
        }

        if (container != shape && container instanceof Shape) {
            Point containerOffset = calculator.convertOffset(container, shape, calculator.getOffset(container));
            compensatedVector.setX(compensatedVector.getX() - containerOffset.getX());
            compensatedVector.setY(compensatedVector.getY() - containerOffset.getY());
        }

        return compensatedVector;
    }

    /**
     * リサイズコマンドを生成する.
     *
     * @param shape リサイズ対象の図形
     * @param endLocation ドロップ位置
     * @param feedback フィードバック表示
     * @param layoutCalculator 経路計算ツール
     * @return リサイズコマンド
     */
    protected Command createResizeCommand(Shape shape, GPoint endLocation, DiagramNode feedback, LayoutCalculator layoutCalculator) {
        Vector vector = toOffset(endLocation);

        // ドロップされた位置と移動前の位置から計算してオフセットが 0 のときは何もしない。
        if (isZero(vector)) {
            return IdentityCommand.INSTANCE;
        }

        // knobIndex is unboxed here; updateCommand calls this only when it is set.
        Bounds bounds = computeResizeBounds(shape, vector, knobIndex, layoutCalculator);

        if (bounds == null) {
            // Only an index outside 0 to 3 leads to null.
            return UnexecutableCommand.INSTANCE;
        }

        return BoundsCommandFactory.create(AdapterFactoryEditingDomain.getEditingDomainFor(shape), createEditRequest(layoutCalculator, endLocation, feedback, null), shape, bounds);
    }

    /**
     * ドラッグ量から各ノブ調整後の新しい Bounds を計算する.
     *
     * @param shape リサイズ対象の図形
     * @param vector マウス移動量
     * @param knobIndex ノブインデックス
     * @param calculator レイアウト計算ツール
     * @return 新しい Bounds、対象ノブが有効値でないときは null
     */
    protected Bounds computeResizeBounds(Shape shape, Vector vector, int knobIndex, LayoutCalculator calculator) {
        final Vector relativeVector = NotationFactory.eINSTANCE.createVector(vector.getX(), vector.getY());
        Bounds tempBounds;
        // Starts from the bounds in the initial layout, so the vector applies to the shape as it
        // was before the drag.
        Bounds originalBounds = calculator.getInitialLayout().getBounds(shape);

        switch (knobIndex) {
            // Knob 0 moves the left and top edges; the vector is capped at the width and height so
            // the size stops at zero. E.g. width 40 and dx 60 give dx 40, x + 40 and width 0.
            case 0:
                relativeVector.setX(Math.min(relativeVector.getX(), originalBounds.getWidth()));
                relativeVector.setY(Math.min(relativeVector.getY(), originalBounds.getHeight()));

                tempBounds = DCFactory.eINSTANCE.createBounds(originalBounds.getX() + relativeVector.getX(), originalBounds.getY() + relativeVector.getY(),
                        originalBounds.getWidth() - relativeVector.getX(), originalBounds.getHeight() - relativeVector.getY());
                break;
            // Knob 1 moves the left and bottom edges; dy is floored at minus the height so the
            // height stays non-negative.
            case 1:
                relativeVector.setX(Math.min(relativeVector.getX(), originalBounds.getWidth()));
                relativeVector.setY(Math.max(relativeVector.getY(), -originalBounds.getHeight()));

                tempBounds = DCFactory.eINSTANCE.createBounds(originalBounds.getX() + relativeVector.getX(), originalBounds.getY(),
                        originalBounds.getWidth() - relativeVector.getX(), originalBounds.getHeight() + relativeVector.getY());
                break;
            // Knob 2 moves the right and bottom edges, each floored at minus the size.
            case 2:
                relativeVector.setX(Math.max(relativeVector.getX(), -originalBounds.getWidth()));
                relativeVector.setY(Math.max(relativeVector.getY(), -originalBounds.getHeight()));

                tempBounds = DCFactory.eINSTANCE.createBounds(originalBounds.getX(), originalBounds.getY(),
                        originalBounds.getWidth() + relativeVector.getX(), originalBounds.getHeight() + relativeVector.getY());
                break;
            // Knob 3 moves the right and top edges.
            case 3:
                relativeVector.setX(Math.max(relativeVector.getX(), -originalBounds.getWidth()));
                relativeVector.setY(Math.min(relativeVector.getY(), originalBounds.getHeight()));

                tempBounds = DCFactory.eINSTANCE.createBounds(originalBounds.getX(), originalBounds.getY() + relativeVector.getY(),
                        originalBounds.getWidth() + relativeVector.getX(), originalBounds.getHeight() - relativeVector.getY());
                break;
            default:
                return null;
        }

        // 仮の計算ツールでリサイズを適用し、実際に適用される Bounds を求める
        LayoutCalculator substitute = new LayoutCalculator();
        CommandContext substituteContext = new CommandContext(getDiagram(), null, null, null);
        substituteContext.put(EditKey.class, substitute.getEditKey());

        EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(shape);
        // The returned command is not kept; the model gets its command later from
        // createResizeCommand.
        BoundsCommandFactory.create(domain, substituteContext, shape, tempBounds);

        Bounds computedBounds = substitute.getBounds(shape);
        // When isAnchoredAt holds, the applied size is placed against the original edges opposite
        // the knob; otherwise the applied origin is kept and the size is stretched to reach the
        // original right or bottom edge.
        boolean anchor = isAnchoredAt(shape, originalBounds);
        double left = originalBounds.getX();
        double right = originalBounds.getX() + originalBounds.getWidth();
        double top = originalBounds.getY();
        double bottom = originalBounds.getY() + originalBounds.getHeight();

        Bounds maybeResizedBounds;

        switch (knobIndex) {
            case 0:
                // E.g. original (0,0,100,50) and an applied size of 80x40 give (20,10,80,40),
                // keeping the right edge at 100 and the bottom at 50.
                if (anchor) {
                    maybeResizedBounds = DCFactory.eINSTANCE.createBounds(right - computedBounds.getWidth(), bottom - computedBounds.getHeight(),
                            computedBounds.getWidth(), computedBounds.getHeight());
                } else {
                    // Width and height are recomputed so the applied origin still reaches the
                    // original right and bottom edges.
                    maybeResizedBounds = DCFactory.eINSTANCE.createBounds(computedBounds.getX(), computedBounds.getY(),
                            right - computedBounds.getX(), bottom - computedBounds.getY());
                }
                break;
            case 1:
                if (anchor) {
                    maybeResizedBounds = DCFactory.eINSTANCE.createBounds(right - computedBounds.getWidth(), top,
                            computedBounds.getWidth(), computedBounds.getHeight());
                } else {
                    maybeResizedBounds = DCFactory.eINSTANCE.createBounds(computedBounds.getX(), computedBounds.getY(),
                            right - computedBounds.getX(), computedBounds.getHeight());
                }
                break;
            case 2:
                if (anchor) {
                    maybeResizedBounds = DCFactory.eINSTANCE.createBounds(left, top,
                            computedBounds.getWidth(), computedBounds.getHeight());
                } else {
                    // Knob 2 leaves left and top in place, so without anchoring the applied bounds
                    // are used as they are.
                    maybeResizedBounds = DCFactory.eINSTANCE.copyBounds(computedBounds);
                }
                break;
            case 3:
                if (anchor) {
                    maybeResizedBounds = DCFactory.eINSTANCE.createBounds(left, bottom - computedBounds.getHeight(),
                            computedBounds.getWidth(), computedBounds.getHeight());
                } else {
                    maybeResizedBounds = DCFactory.eINSTANCE.createBounds(computedBounds.getX(), computedBounds.getY(),
                            computedBounds.getWidth(), bottom - computedBounds.getY());
                }
                break;
            default:
                maybeResizedBounds = null;
        }

        return maybeResizedBounds;
    }

    /**
     * 右下角にサイズ 0 の Bounds を適用したとき、その位置がそのまま保たれるかを確認する.
     *
     * @param shape 対象要素
     * @param position 対象位置
     * @return 適用後の位置が右下角と一致するときは true
     */
    protected boolean isAnchoredAt(Shape shape, Bounds position) {
        // A zero-size box at the bottom-right corner, e.g. (10,20,30,40) gives (40,60,0,0); it is
        // applied through a throwaway calculator as in computeResizeBounds.
        Bounds anchor = DCFactory.eINSTANCE.createBounds(position.getX() + position.getWidth(), position.getY() + position.getHeight(), 0, 0);

        LayoutCalculator substitute = new LayoutCalculator();
        CommandContext substituteContext = new CommandContext(getDiagram(), null, null, null);
        substituteContext.put(EditKey.class, substitute.getEditKey());

        EditingDomain substituteDomain = AdapterFactoryEditingDomain.getEditingDomainFor(shape);
        BoundsCommandFactory.create(substituteDomain, substituteContext, shape, anchor);
        Bounds actualBounds = substitute.getBounds(shape);

        // Compares only x and y, exactly; true when the corner was applied without being moved.
        return (actualBounds.getX() == anchor.getX() && actualBounds.getY() == anchor.getY());
    }
}
