/*
 * Arranges one local video control and any number of per-peer remote video controls in a
 * container, and computes the rectangle each should occupy. The public set, add and remove methods
 * check their arguments and pass the real work to runOnUIThread. The UI-side methods they reach
 * update the peer table under a lock, call addToContainer or removeFromContainer, and finish with
 * doLayout, which runs the subclass's applyLayout and then raises OnLayoutComplete. getLayout
 * picks a mode from the inherited preset settings, builds frames with the top-left corner as
 * origin, mirrors them for the configured origin, and raises OnLayout. Batch methods set _inBatch
 * so that the per-item steps skip layout and a single doLayout runs at the end.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.AsyncException;
import fm.Delegate;
import fm.DoubleAction;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerHolder;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides a layout manager.
 */
public abstract class BaseLayoutManager extends LayoutPreset
{
    /**
     * Assigned only by setLocalVideoControlUI and cleared only by unsetLocalVideoControlUI.
     * setLocalVideoControl reads it to refuse a second local control, so the current one must be
     * unset before another can be set.
     */
    private Object _localVideoControl;
    /**
     * Maps each peer ID to its controls with the newest at index 0 and the oldest last. The
     * UI-side add always stores at least one element, and the UI-side remove deletes the key
     * rather than storing an empty array, so a key present here never maps to an empty array.
     */
    private HashMap<String, Object[]> _remoteVideoControlsTable = new HashMap<String, Object[]>();
    /**
     * Guards the peer table and the _inBatch flag. Java monitors are reentrant, so a batch method
     * can call the single-item UI methods while it already holds this lock.
     */
    private Object _remoteVideoControlsLock = new Object();
    /**
     * While true, addRemoteVideoControlUI and removeRemoteVideoControlUI do not call doLayout, so
     * a batch produces one layout instead of one per control.
     */
    private boolean _inBatch = false;
    /**
     * Every public set, add and remove method sends its container work through this hook as an
     * action plus two arguments, and logs any exception the hook throws. The corresponding *UI
     * method only runs when the action is invoked.
     */
    public abstract void runOnUIThread(DoubleAction<Object, Object> action, Object arg1, Object arg2);
    /**
     * Called with _remoteVideoControlsLock held for remote controls, but without the lock for the
     * local control.
     */
    public abstract void addToContainer(Object control);
    public abstract void removeFromContainer(Object control);
    /**
     * doLayout calls this before it raises OnLayoutComplete, so handlers of that event run after
     * the subclass has applied its layout.
     */
    public abstract void applyLayout();
    /**
     * Holds a single handler; the setter replaces it rather than adding to it, unlike the
     * unhandled-exception event, which combines handlers.
     */
    private SingleAction<LayoutCompleteArgs> _onLayoutComplete;
    /**
     * Fired when a layout is completed and ready for use.
     * 
     */
    public SingleAction<LayoutCompleteArgs> getOnLayoutComplete(){ return _onLayoutComplete; };
    /**
     * Passing null disables the OnLayoutComplete event, because doLayout checks for null before
     * invoking.
     */
    public void setOnLayoutComplete(SingleAction<LayoutCompleteArgs> value) { _onLayoutComplete = value; };
    private SingleAction<LayoutArgs> _onLayout;
    /**
     * Fired when a new layout is calculated.
     * 
     */
    public SingleAction<LayoutArgs> getOnLayout(){ return _onLayout; };
    /**
     * Replaces any earlier handler; getLayout reports an exception from this handler through
     * raiseUnhandledException.
     */
    public void setOnLayout(SingleAction<LayoutArgs> value) { _onLayout = value; };
    /**
     * Multicast delegate built up by Delegate.combine; raiseUnhandledException reads it once into
     * a local before invoking it.
     */
    private SingleAction<fm.icelink.UnhandledExceptionArgs> _onUnhandledException;
    /**
     * Fired when an unhandled exception occurs.
     * 
     * @param value the value to add
     */
    public SingleAction<fm.icelink.UnhandledExceptionArgs> addOnUnhandledException(SingleAction<fm.icelink.UnhandledExceptionArgs> value)
    {
        // The same instance is returned, and passing that instance to removeOnUnhandledException
        // takes it out of the chain again.
        _onUnhandledException = Delegate.combine(_onUnhandledException, value);
        return value;
    }
    /**
     * Removes from OnUnhandledException.
     * 
     * @param value the value to remove
     */
    public void removeOnUnhandledException(SingleAction<fm.icelink.UnhandledExceptionArgs> value)
    {
        _onUnhandledException = Delegate.remove(_onUnhandledException, value);
    }
    /**
     * Read by getLayout, which hands it to transformFrame for each frame after the frames have
     * been computed from the top-left corner.
     */
    private LayoutOrigin _layoutOrigin;
    /**
     * Gets the frame of reference of the layout.
     */
    public LayoutOrigin getLayoutOrigin(){ return _layoutOrigin; };
    /**
     * Protected, so only subclasses change the origin; the constructor starts it at TopLeft.
     */
    protected void setLayoutOrigin(LayoutOrigin value) { _layoutOrigin = value; };

    /**
     * Initializes a new instance of the BaseLayoutManager.
     * 
     */
    public BaseLayoutManager()
    {

        // Passing null selects the built-in default preset in the other constructor.
        this(null);

    }

    /**
     * Initializes a new instance of the BaseLayoutManager.
     * 
     */
    public BaseLayoutManager(LayoutPreset preset)
    {

        // With no preset given, the default from LayoutPreset.getFacetime() is copied into this
        // instance; otherwise the caller's preset is copied in. Either way, this constructor does
        // not store the preset object itself.
        if (preset == null)
        {
            fm.icelink.webrtc.LayoutPreset.getFacetime().copyToPreset(this);
        }
        else
        {
            preset.copyToPreset(this);
        }
        // TopLeft leaves every frame unchanged in transformFrame.
        setLayoutOrigin(LayoutOrigin.TopLeft);

    }

    /**
     * Adds a remote video control.
     * 
     * @param peerId the peer ID
     * @param remoteVideoControl the remote video control
     * @return successful
     */
    public boolean addRemoteVideoControl(final String peerId, Object remoteVideoControl)
    {
        // The result only reports whether both arguments passed the null checks. It stays true
        // even if runOnUIThread throws, which is logged, and regardless of how the UI-side add
        // turns out.
        boolean success = false;

        if (peerId == null)
        {
            Log.warn("Could not add remote video control. The peer ID cannot be null.");
        }
        else if (remoteVideoControl == null)
        {
            Log.warn("Could not add remote video control. The remote video control cannot be null.");
        }
        else
        {
            try
            {
                // The table and container change only when the action runs, so
                // getRemoteVideoControl may not return this control until runOnUIThread has
                // invoked it.
                runOnUIThread(new DoubleAction<Object, Object>()
                {
                    public void invoke(final Object peerIdObj, final Object remoteVideoControlObj)
                    {
                        try
                        {
                            // The arguments arrive as Object and are cast back inside
                            // addRemoteVideoControlUI.
                            addRemoteVideoControlUI(peerIdObj, remoteVideoControlObj);
                        }
                        catch (java.lang.Exception ex)
                        {
                        }
                    }
                }, peerId, remoteVideoControl);
            }
            catch (java.lang.Exception ex)
            {
                Log.error("Could not add remote video control.", ex);
            }
            success = true;
        }

        return success;

    }

    /**
     * Adds a collection of remote video controls.
     * 
     * @param peerIds the peer IDs
     * @param remoteVideoControls the remote video controls
     * @return successful
     */
    public boolean addRemoteVideoControls(final String[] peerIds, final Object[] remoteVideoControls)
    {
        // As with the single add, true means only that the arguments passed the checks below.
        boolean success = false;

        if (peerIds == null)
        {
            Log.warn("Could not add remote video controls. The peer IDs cannot be null.");
        }
        else if (remoteVideoControls == null)
        {
            Log.warn("Could not add remote video controls. The remote video controls cannot be null.");
        }
        else if (ArrayExtensions.getLength(peerIds) != ArrayExtensions.getLength(remoteVideoControls))
        {
            Log.warn("Could not add remote video controls. The number of peer IDs and remote video controls must match.");
        }
        else
        {
            try
            {
                // One runOnUIThread call covers the whole batch, so all pairs are added in a
                // single action followed by a single layout.
                runOnUIThread(new DoubleAction<Object, Object>()
                {
                    public void invoke(final Object peerIdsObj, final Object remoteVideoControlsObj)
                    {
                        try
                        {
                            addRemoteVideoControlsUI(peerIdsObj, remoteVideoControlsObj);
                        }
                        catch (java.lang.Exception ex)
                        {
                        }
                    }
                }, peerIds, remoteVideoControls);
            }
            catch (java.lang.Exception ex)
            {
                Log.error("Could not add remote video controls.", ex);
            }
            success = true;
        }

        return success;

    }

    /**
     * Runs the single-item UI add for each index pair with _inBatch set, then lays out once. If a
     * pair throws, the remaining pairs are not added and no layout runs.
     */
    final void addRemoteVideoControlsUI(Object remoteVideoControlsObj1, Object remoteVideoControlsObj2) throws java.lang.Exception
    {
        String[] peerIds = (String[])remoteVideoControlsObj1;
        Object[] remoteVideoControls = (Object[])remoteVideoControlsObj2;

        // The lock is held for the whole batch; the nested addRemoteVideoControlUI takes the same
        // monitor again without blocking.
        synchronized (_remoteVideoControlsLock)
        {
            // Add remote video controls.
            _inBatch = true;
            // The finally clears _inBatch even when an item throws, so later single adds still lay
            // out. The exception then propagates past doLayout below.
            try
            {
                // A null element in peerIds makes getRemoteVideoControlsInternal throw for that
                // pair, which ends the batch at that point.
                for (int i = 0; i < ArrayExtensions.getLength(peerIds); i++)
                {
                    addRemoteVideoControlUI(peerIds[i], remoteVideoControls[i]);
                }
            }
            finally
            {
                _inBatch = false;
            }
            // A single layout for all controls added in this batch.
            doLayout();
        }
    }

    /**
     * Puts the new control in front of the peer's existing controls, so arrays run from newest to
     * oldest. For example, adding A and then B for peer p stores [B, A]: getRemoteVideoControl(p)
     * returns B, and removeRemoteVideoControl(p) removes A.
     */
    final void addRemoteVideoControlUI(Object peerIdObj, Object remoteVideoControlObj) throws java.lang.Exception
    {
        String peerId = (String)peerIdObj;

        synchronized (_remoteVideoControlsLock)
        {
            // Add new remote video control.
            ArrayList<Object> newRemoteVideoControls = new ArrayList<Object>();
            newRemoteVideoControls.add(remoteVideoControlObj);
            // Returns the stored array itself, or null for an unknown peer; it is only read here,
            // and a new array replaces it below.
            Object[] currentRemoteVideoControls = getRemoteVideoControlsInternal(peerId);
            if (currentRemoteVideoControls != null)
            {
                // Existing controls follow the new one, which keeps index 0 as the newest.
                newRemoteVideoControls.addAll(java.util.Arrays.asList(currentRemoteVideoControls));
            }
            // The container is updated before the table. If addToContainer throws, the peer's
            // entry stays as it was.
            addToContainer(remoteVideoControlObj);
            // Nothing checks for duplicates, so adding the same control twice for one peer stores
            // it twice.
            HashMapExtensions.getItem(_remoteVideoControlsTable).put(peerId, newRemoteVideoControls.toArray(new Object[]{}));
            // Skipped during a batch; the batch method calls doLayout once at the end.
            if (!_inBatch)
            {
                doLayout();
            }
        }
    }

    /**
     * Packs remoteClientCount frames into one floating region and shifts them by alignment. For
     * example, with a 1000x800 container, the 0.25 default percentages, horizontal direction and 3
     * clients, each float cell is 250x200, the region grows to 750x200, and the inline grid inside
     * it is then moved into place.
     */
    private LayoutFrame[] calculateFloatFrames(int width, int height, int remoteClientCount)
    {
        // When neither a fixed nor a percentage width is set, 0.25 is written back into the
        // inherited settings. The default therefore persists for later layouts and for
        // getFloatWidthPercent callers.
        if (super.getFloatWidth() == 0 && super.getFloatWidthPercent() == 0)
        {
            super.setFloatWidthPercent(0.25);
        }
        if (super.getFloatHeight() == 0 && super.getFloatHeightPercent() == 0)
        {
            super.setFloatHeightPercent(0.25);
        }
        // A positive fixed size wins over the percentage, and the percentage result is truncated
        // by the int cast: 1000 * 0.25 gives 250, and 999 * 0.25 gives 249.
        int frameWidth = (super.getFloatWidth() > 0 ? super.getFloatWidth() : (int)(width * super.getFloatWidthPercent()));
        int frameHeight = (super.getFloatHeight() > 0 ? super.getFloatHeight() : (int)(height * super.getFloatHeightPercent()));
        // With a zero fixed margin and a zero percentage, the margin is 0 on that axis.
        int frameMarginX = (super.getFloatMarginX() > 0 ? super.getFloatMarginX() : (int)(width * super.getFloatMarginXPercent()));
        int frameMarginY = (super.getFloatMarginY() > 0 ? super.getFloatMarginY() : (int)(height * super.getFloatMarginYPercent()));

        // Increase the width or height based on the number of inline frames needed.
        if (super.getDirection() == null ? super.getDirection() == LayoutDirection.Horizontal : super.getDirection().equals(LayoutDirection.Horizontal))
        {
            frameWidth = MathAssistant.min(width, remoteClientCount * frameWidth);
        }
        else
        {
            frameHeight = MathAssistant.min(height, remoteClientCount * frameHeight);
        }

        // Calculate remote video frames.
        LayoutFrame[] newRemoteVideoFrames = calculateInlineFrames(frameWidth, frameHeight, remoteClientCount, 0, 0);

        // Modify remote video frames vertically based on alignment.
        if (super.getAlignment() == LayoutAlignment.TopLeft || super.getAlignment() == LayoutAlignment.Top || super.getAlignment() == LayoutAlignment.TopRight)
        {
            for (LayoutFrame remoteVideoFrame : newRemoteVideoFrames)
            {
                remoteVideoFrame.setY(remoteVideoFrame.getY() + frameMarginY);
            }
        }
        else if (super.getAlignment() == LayoutAlignment.Left || super.getAlignment() == LayoutAlignment.Center || super.getAlignment() == LayoutAlignment.Right)
        {
            // Centring ignores the y margin entirely.
            for (LayoutFrame remoteVideoFrame : newRemoteVideoFrames)
            {
                remoteVideoFrame.setY(remoteVideoFrame.getY() + divideByTwo(height - frameHeight));
            }
        }
        else if (super.getAlignment() == LayoutAlignment.BottomLeft || super.getAlignment() == LayoutAlignment.Bottom || super.getAlignment() == LayoutAlignment.BottomRight)
        {
            for (LayoutFrame remoteVideoFrame : newRemoteVideoFrames)
            {
                remoteVideoFrame.setY(remoteVideoFrame.getY() + (height - frameHeight - frameMarginY));
            }
        }

        // Modify remote video frames horizontally based on alignment.
        if (super.getAlignment() == LayoutAlignment.TopLeft || super.getAlignment() == LayoutAlignment.Left || super.getAlignment() == LayoutAlignment.BottomLeft)
        {
            for (LayoutFrame remoteVideoFrame : newRemoteVideoFrames)
            {
                remoteVideoFrame.setX(remoteVideoFrame.getX() + frameMarginX);
            }
        }
        else if (super.getAlignment() == LayoutAlignment.Top || super.getAlignment() == LayoutAlignment.Center || super.getAlignment() == LayoutAlignment.Bottom)
        {
            for (LayoutFrame remoteVideoFrame : newRemoteVideoFrames)
            {
                remoteVideoFrame.setX(remoteVideoFrame.getX() + divideByTwo(width - frameWidth));
            }
        }
        else if (super.getAlignment() == LayoutAlignment.TopRight || super.getAlignment() == LayoutAlignment.Right || super.getAlignment() == LayoutAlignment.BottomRight)
        {
            for (LayoutFrame remoteVideoFrame : newRemoteVideoFrames)
            {
                remoteVideoFrame.setX(remoteVideoFrame.getX() + (width - frameWidth - frameMarginX));
            }
        }

        // An alignment that matches none of the nine values leaves the frames at the container's
        // top-left corner.
        return newRemoteVideoFrames;

    }

    /**
     * Uses a count of 1, so the region does not grow and is exactly one float cell, positioned by
     * the same alignment rules.
     */
    private LayoutFrame calculateFloatFrame(int width, int height)
    {
        return calculateFloatFrames(width, height, 1)[0];
    }

    /**
     * Covers the whole container, for the local video behind floating remote frames.
     */
    private LayoutFrame calculateFillFrame(int width, int height)
    {
        return new LayoutFrame(0, 0, width, height);
    }

    /**
     * Sizes and aligns the local block, and returns the block margins through the two holders for
     * getBlockLayout. The margins are not used to position the block itself.
     */
    private LayoutFrame calculateBlockFrame(int width, int height, IntegerHolder blockMarginX, IntegerHolder blockMarginY)
    {
        // As with the float settings, a 0.25 default is written back when no width or height is
        // configured.
        if (super.getBlockWidth() == 0 && super.getBlockWidthPercent() == 0)
        {
            super.setBlockWidthPercent(0.25);
        }
        if (super.getBlockHeight() == 0 && super.getBlockHeightPercent() == 0)
        {
            super.setBlockHeightPercent(0.25);
        }

        int newBlockWidth = (super.getBlockWidth() > 0 ? super.getBlockWidth() : (int)(width * super.getBlockWidthPercent()));
        int newBlockHeight = (super.getBlockHeight() > 0 ? super.getBlockHeight() : (int)(height * super.getBlockHeightPercent()));
        // Written into the caller's holders; getBlockLayout uses them to keep a gap between the
        // block and the remote frames.
        blockMarginX.setValue((super.getBlockMarginX() > 0 ? super.getBlockMarginX() : (int)(width * super.getBlockMarginXPercent())));
        blockMarginY.setValue((super.getBlockMarginY() > 0 ? super.getBlockMarginY() : (int)(height * super.getBlockMarginYPercent())));

        // Left-aligned and top-aligned cases match no branch below, so the block stays at 0 on
        // that axis. With width 1000 and a block width of 250, Center gives x 375 and Right gives
        // x 750.
        int newBlockX = 0;
        int newBlockY = 0;

        // Calculate horizontal position.
        if (super.getAlignment() == LayoutAlignment.Top || super.getAlignment() == LayoutAlignment.Center || super.getAlignment() == LayoutAlignment.Bottom)
        {
            // Center horizontally.
            newBlockX = divideByTwo(width - newBlockWidth);
        }
        else if (super.getAlignment() == LayoutAlignment.TopRight || super.getAlignment() == LayoutAlignment.Right || super.getAlignment() == LayoutAlignment.BottomRight)
        {
            // Horizontally right.
            newBlockX = width - newBlockWidth;
        }

        // Calculate vertical position.
        if (super.getAlignment() == LayoutAlignment.Left || super.getAlignment() == LayoutAlignment.Center || super.getAlignment() == LayoutAlignment.Right)
        {
            // Center vertically.
            newBlockY = divideByTwo(height - newBlockHeight);
        }
        else if (super.getAlignment() == LayoutAlignment.BottomLeft || super.getAlignment() == LayoutAlignment.Bottom || super.getAlignment() == LayoutAlignment.BottomRight)
        {
            // Vertically bottom.
            newBlockY = height - newBlockHeight;
        }

        // The block fits the container only if its size does not exceed it; larger blocks give a
        // negative position in centred or right/bottom cases.
        return new LayoutFrame(newBlockX, newBlockY, newBlockWidth, newBlockHeight);
    }

    /**
     * Lays out count frames in a grid inside a width x height area at (offsetX, offsetY),
     * separated by the inline margin, with the outer frames flush to the area's edges. Frames go
     * row by row for horizontal direction and column by column otherwise. A partly filled last row
     * or column is laid out again by recursion, so its frames spread across the space that
     * remains.
     */
    private LayoutFrame[] calculateInlineFrames(int width, int height, int count, int offsetX, int offsetY)
    {
        java.util.List<LayoutFrame> frames = new ArrayList<LayoutFrame>();

        // The table is sized for the area enlarged by one margin. Each frame later loses a full
        // margin from its size and half a margin from its position, so the extra margin is
        // absorbed and neighbours end up exactly one margin apart.
        LayoutTable table = calculateTable(width + super.getInlineMargin(), height + super.getInlineMargin(), count);
        int columnCount = table.getColumnCount();
        int rowCount = table.getRowCount();
        int cellWidth = table.getCellWidth();
        int cellHeight = table.getCellHeight();

        // These are working cursors; offsetX and offsetY are kept unchanged for the recursive
        // call's size and position arithmetic.
        int newOffsetX = offsetX;
        int newOffsetY = offsetY;

        // Calculate frames.
        int remainingCount = 0;
        // Holds the pixels left over after flooring the cell size. The first that many columns or
        // rows each get one extra pixel, so the cells exactly cover the enlarged area.
        int remainingWidth = 0;
        int remainingHeight = 0;
        // divideByTwo floors, so an odd margin such as 5 gives 2. The frames still end flush,
        // because calculateInlineFrame subtracts this same half.
        int halfInlineMargin = divideByTwo(super.getInlineMargin());
        // Any direction other than Horizontal, including a null one, fills columns top to bottom;
        // the else branch fills rows left to right.
        if (super.getDirection() == null ? super.getDirection() != LayoutDirection.Horizontal : !super.getDirection().equals(LayoutDirection.Horizontal))
        {
            // Vertical.
            // Calculate x dimensions.
            newOffsetX += halfInlineMargin;
            // Width example: width 1000, margin 10 and 3 columns of 336 leave 1000 - 1008 + 10 = 2
            // pixels, so columns 0 and 1 are 337 wide and column 2 is 336.
            remainingWidth = width - (columnCount * cellWidth) + super.getInlineMargin();
            for (int x = 0; x < columnCount; x++)
            {
                // Calculate x dimension.
                int innerWidth = cellWidth;
                int innerWidthRemainder = 0;
                if (x < remainingWidth)
                {
                    innerWidthRemainder = 1;
                }

                // Calculate y dimensions.
                int rowCountY = (x == (columnCount - 1) ? count - remainingCount : rowCount);
                int newOffsetY2 = offsetY + halfInlineMargin;
                // In the last of several columns, the remaining frames are laid out afresh in the
                // leftover width, with their own table, so a short column can use wider cells. The
                // loop then stops because those frames are already added.
                if (x == (columnCount - 1) && columnCount > 1)
                {
                    // Start x is the left edge of this column (the cursor minus half a margin),
                    // and the width passed is what remains to the right edge of the area.
                    frames.addAll(java.util.Arrays.asList(calculateInlineFrames(offsetX + width - (newOffsetX - halfInlineMargin), height, rowCountY, newOffsetX - halfInlineMargin, newOffsetY2 - halfInlineMargin)));
                    break;
                }
                else
                {
                    // Recomputed per column because rowCountY can differ; the extra pixels go to
                    // the first rows.
                    remainingHeight = height - (rowCountY * cellHeight) + super.getInlineMargin();

                    for (int y = 0; y < rowCountY; y++)
                    {
                        // Calculate y dimension.
                        int innerHeight = cellHeight;
                        int innerHeightRemainder = 0;
                        if (y < remainingHeight)
                        {
                            innerHeightRemainder = 1;
                        }

                        // Add frame.
                        LayoutFrame layoutFrame = calculateInlineFrame(newOffsetX, newOffsetY2, innerWidth + innerWidthRemainder, innerHeight + innerHeightRemainder);
                        frames.add(layoutFrame);

                        // Increment.
                        newOffsetY2 += innerHeight + innerHeightRemainder;
                        remainingCount += 1;
                    }
                }

                // Increment.
                newOffsetX += innerWidth + innerWidthRemainder;
            }
        }
        else
        {
            // Horizontal.
            // Calculate y dimensions.
            newOffsetY += halfInlineMargin;
            // Computed once here, since every row except the recursed last one has rowCount rows'
            // worth of height.
            remainingHeight = height - (rowCount * cellHeight) + super.getInlineMargin();
            for (int y = 0; y < rowCount; y++)
            {
                // Calculate y dimension.
                int innerHeight = cellHeight;
                int innerHeightRemainder = 0;
                if (y < remainingHeight)
                {
                    innerHeightRemainder = 1;
                }

                // Calculate x dimensions.
                int columnCountX = (y == (rowCount - 1) ? count - remainingCount : columnCount);
                int newOffsetX2 = offsetX + halfInlineMargin;
                // In the last of several rows, the remaining frames get their own table in the
                // leftover height. For example, 5 frames in a 3x2 table put 3 in row one, and the
                // last 2 are re-spread across the full width.
                if (y == (rowCount - 1) && rowCount > 1)
                {
                    // Start y is the top of this row, and the height passed is from there to the
                    // bottom of the area.
                    frames.addAll(java.util.Arrays.asList(calculateInlineFrames(width, offsetY + height - (newOffsetY - halfInlineMargin), columnCountX, newOffsetX2 - halfInlineMargin, newOffsetY - halfInlineMargin)));
                    break;
                }
                else
                {
                    // Traced for width 1000, height 300, margin 10 and 3 frames in one row: 1000 -
                    // 1008 + 10 = 2. This gives frames at x 0, 337 and 674, with widths 327, 327
                    // and 326, each 300 high at y 0.
                    remainingWidth = width - (columnCountX * cellWidth) + super.getInlineMargin();

                    for (int x = 0; x < columnCountX; x++)
                    {
                        // Calculate x dimension.
                        int innerWidth = cellWidth;
                        int innerWidthRemainder = 0;
                        if (x < remainingWidth)
                        {
                            innerWidthRemainder = 1;
                        }

                        // Add frame.
                        LayoutFrame layoutFrame = calculateInlineFrame(newOffsetX2, newOffsetY, innerWidth + innerWidthRemainder, innerHeight + innerHeightRemainder);
                        frames.add(layoutFrame);

                        // Increment.
                        newOffsetX2 += innerWidth + innerWidthRemainder;
                        remainingCount += 1;
                    }
                }

                // Increment.
                newOffsetY += innerHeight + innerHeightRemainder;
            }
        }

        // Returns an empty array when count is 0, because no row or column gets any frames.
        return frames.toArray(new LayoutFrame[]{});
    }

    /// <summary>
    /// Calculates the most optimal table size.
    /// </summary>
    private static LayoutTable calculateTable(int width, int height, int count)
    {
        // Both variables hold the same best square size during the search, so the test amounts to
        // comparing against that one value.
        double cellWidth = 0f;
        double cellHeight = 0f;
        double rows = 1;
        double cols = 1;

        for (double c = count; c >= 1; c--)
        {
            double r = MathAssistant.ceil((double)count / (double)c);
            double cWidth = (double)width / c;
            double cHeight = (double)height / r;
            double cSize = (cWidth < cHeight ? cWidth : cHeight);
            if (cSize >= cellWidth && cSize >= cellHeight)
            {
                cols = c;
                rows = r;
                cellWidth = cSize;
                cellHeight = cSize;
            }
        }

        // The final cells are no longer square: each axis is floored separately, giving 500x400 in
        // the 2x2 example. With a count of 0 the loop never runs, and a 1x1 table results.
        cellWidth = MathAssistant.floor((double)width / cols);
        cellHeight = MathAssistant.floor((double)height / rows);
        return new LayoutTable((int)cols, (int)rows, (int)cellWidth, (int)cellHeight);
    }

    /**
     * Floors rather than truncating, so 5 gives 2 and -5 gives -3. This matters for centring when
     * a region is larger than the container.
     */
    private static int divideByTwo(int value)
    {
        return (int)MathAssistant.floor((double)value / 2f);
    }

    /**
     * Moves the frame back by half the margin and shrinks it by a whole margin. Because callers
     * advance their cursors by half a margin first, the first frame starts at the area's edge and
     * each later frame starts one full cell after the previous one.
     */
    private LayoutFrame calculateInlineFrame(int offsetX, int offsetY, int width, int height)
    {
        int halfInlineMargin = divideByTwo(super.getInlineMargin());
        return new LayoutFrame(offsetX - halfInlineMargin, offsetY - halfInlineMargin, width - super.getInlineMargin(), height - super.getInlineMargin());
    }

    /**
     * Does a layout.
     * 
     */
    public void doLayout()
    {
        // Apply.
        applyLayout();

        // Raise event.
        SingleAction<LayoutCompleteArgs> onLayoutCompleteDelegate = getOnLayoutComplete();
        if (onLayoutCompleteDelegate != null)
        {
            LayoutCompleteArgs newArgs = new LayoutCompleteArgs();
            newArgs.setLayoutManager(this);
            onLayoutCompleteDelegate.invoke(newArgs);
        }
    }

    /**
     * The local video takes the whole container, and no remote frames are set on the new Layout.
     */
    private static Layout getSingleLayout(int width, int height)
    {
        Layout newLayout = new Layout();
        newLayout.setLocalFrame(new LayoutFrame(0, 0, width, height));
        return newLayout;
    }

    /**
     * The remote frames fill the whole container as an inline grid. The local frame is a single
     * float cell on top of them, placed by alignment and the float margins.
     */
    private Layout getFloatLocalLayout(int width, int height, int remoteClientCount)
    {
        // Add local video.
        Layout newLayout = new Layout();
        newLayout.setLocalFrame(calculateFloatFrame(width, height));

        // Add remote videos.
        LayoutFrame[] remoteVideoFrames = calculateInlineFrames(width, height, remoteClientCount, 0, 0);
        newLayout.setRemoteFrames(remoteVideoFrames);

        return newLayout;
    }

    /**
     * The reverse of the float-local layout: the local frame fills the container, and all remote
     * frames share one floating strip sized by calculateFloatFrames.
     */
    private Layout getFloatRemoteLayout(int width, int height, int remoteClientCount)
    {
        // Add local video.
        Layout newLayout = new Layout();
        newLayout.setLocalFrame(calculateFillFrame(width, height));

        // Add remote videos.
        LayoutFrame[] remoteVideoFrames = calculateFloatFrames(width, height, remoteClientCount);
        newLayout.setRemoteFrames(remoteVideoFrames);

        return newLayout;
    }

    /**
     * Places the local block by alignment, then fills the space left beside it with remote frames.
     * The block margins returned from calculateBlockFrame keep a gap between the two.
     */
    private Layout getBlockLayout(int width, int height, int remoteClientCount)
    {
        IntegerHolder blockMarginX = new IntegerHolder(0);
        IntegerHolder blockMarginY = new IntegerHolder(0);

        LayoutFrame newBlockFrame = calculateBlockFrame(width, height, blockMarginX, blockMarginY);
        int newBlockMarginX = blockMarginX.getValue();
        int newBlockMarginY = blockMarginY.getValue();

        // Position remote video frames.
        java.util.List<LayoutFrame> remoteVideoFrames = new ArrayList<LayoutFrame>();
        // With Center, the remote frames are split into two groups on opposite sides of the block;
        // any other alignment gives a single area on one side.
        if (super.getAlignment() == LayoutAlignment.Center)
        {
            // Center remote videos around local video.
            int newOffsetXLeft = 0;
            int newOffsetYLeft = 0;
            int newOffsetXRight = 0;
            int newOffsetYRight = 0;
            int newWidthLeft = 0;
            int newWidthRight = 0;
            int newHeightLeft = 0;
            int newHeightRight = 0;

            // The smaller half goes first: 5 remotes give 2 in the first group and 3 in the
            // second, and a single remote goes only to the second group.
            int remoteClientCountLeft = divideByTwo(remoteClientCount);
            int remoteClientCountRight = remoteClientCount - remoteClientCountLeft;

            // Vertical direction puts the groups left and right of the block. With width 1000,
            // block 250 and x margin 20, each side is (1000 - 290) / 2 = 355 wide, and the right
            // group starts at x 645. Any other direction stacks the groups above and below.
            if (super.getDirection() == null ? super.getDirection() == LayoutDirection.Vertical : super.getDirection().equals(LayoutDirection.Vertical))
            {
                newHeightLeft = height;
                newHeightRight = height;
                newWidthLeft = divideByTwo(width - (newBlockFrame.getWidth() + newBlockMarginX + newBlockMarginX));
                newWidthRight = newWidthLeft;
                newOffsetXRight = newWidthLeft + (newBlockFrame.getWidth() + newBlockMarginX + newBlockMarginX);
            }
            else
            {
                newHeightLeft = divideByTwo(height - (newBlockFrame.getHeight() + newBlockMarginY + newBlockMarginY));
                newHeightRight = newHeightLeft;
                newOffsetYRight = newHeightLeft + (newBlockFrame.getHeight() + newBlockMarginY + newBlockMarginY);
                newWidthLeft = width;
                newWidthRight = width;
            }

            // Skipped when a group is empty, which happens for the first group when there is
            // exactly one remote.
            if (remoteClientCountLeft > 0)
            {
                remoteVideoFrames.addAll(java.util.Arrays.asList(calculateInlineFrames(newWidthLeft, newHeightLeft, remoteClientCountLeft, newOffsetXLeft, newOffsetYLeft)));
            }
            if (remoteClientCountRight > 0)
            {
                remoteVideoFrames.addAll(java.util.Arrays.asList(calculateInlineFrames(newWidthRight, newHeightRight, remoteClientCountRight, newOffsetXRight, newOffsetYRight)));
            }
        }
        else
        {
            // The remote area starts as the whole container and is cut down on the block's side by
            // the block size plus its margin.
            int newOffsetX = 0;
            int newOffsetY = 0;
            int newWidth = width;
            int newHeight = height;
            int blockWidthWithMargin = newBlockFrame.getWidth() + newBlockMarginX;
            int blockHeightWithMargin = newBlockFrame.getHeight() + newBlockMarginY;

            // Top keeps the block at y 0, so the remotes start below it. With height 800, block
            // 200 and y margin 20, they get y 220 and height 580. Bottom only shrinks the height.
            if (super.getAlignment() == LayoutAlignment.Top)
            {
                newOffsetY = blockHeightWithMargin;
                newHeight -= blockHeightWithMargin;
            }
            else if (super.getAlignment() == LayoutAlignment.Bottom)
            {
                newHeight -= blockHeightWithMargin;
            }
            else if (super.getAlignment() == LayoutAlignment.Left)
            {
                newOffsetX = blockWidthWithMargin;
                newWidth -= blockWidthWithMargin;
            }
            else if (super.getAlignment() == LayoutAlignment.Right)
            {
                newWidth -= blockWidthWithMargin;
            }
            else if (super.getDirection() == null ? super.getDirection() == LayoutDirection.Vertical : super.getDirection().equals(LayoutDirection.Vertical))
            {
                // Corner alignment, remote videos beside the local video.
                if (super.getAlignment() == LayoutAlignment.TopLeft || super.getAlignment() == LayoutAlignment.BottomLeft)
                {
                    newOffsetX = blockWidthWithMargin;
                }
                newWidth -= blockWidthWithMargin;
            }
            else
            {
                // Corner alignment, remote videos above or below the local video.
                if (super.getAlignment() == LayoutAlignment.TopLeft || super.getAlignment() == LayoutAlignment.TopRight)
                {
                    newOffsetY = blockHeightWithMargin;
                }
                newHeight -= blockHeightWithMargin;
            }

            // The remote frames are built in one inline grid over the reduced area.
            remoteVideoFrames.addAll(java.util.Arrays.asList(calculateInlineFrames(newWidth, newHeight, remoteClientCount, newOffsetX, newOffsetY)));
        }

        Layout newLayout = new Layout();
        newLayout.setLocalFrame(newBlockFrame);
        newLayout.setRemoteFrames(remoteVideoFrames.toArray(new LayoutFrame[]{}));
        return newLayout;
    }

    /**
     * Builds a grid with one more cell than there are remotes and hands one cell to the local
     * video. The cell is chosen by alignment, and the rest keep their order as remote frames.
     */
    private Layout getInlineLayout(int width, int height, int remoteClientCount)
    {
        // Add all frames for now. Local video will be removed later.
        LayoutFrame[] videoFrames = calculateInlineFrames(width, height, remoteClientCount + 1, 0, 0);

        // Place local video in preferred position.
        int newLocalFrameIndex = 0;
        if (super.getAlignment() == LayoutAlignment.TopLeft)
        {
            // Place local video in the first frame.
            newLocalFrameIndex = 0;
        }
        else if (super.getAlignment() == LayoutAlignment.Top)
        {
            // Place local video in the middle of the top row.
            int[] indexes = getTopRowIndexes(videoFrames);
            // For a 2x2 grid stored row by row as indexes 0 to 3, the top row is {0, 1}, and index
            // 2 / 2 = 1 picks frame 1, the right-hand cell.
            newLocalFrameIndex = indexes[divideByTwo(ArrayExtensions.getLength(indexes))];
        }
        else if (super.getAlignment() == LayoutAlignment.TopRight)
        {
            if (super.getDirection() == null ? super.getDirection() == LayoutDirection.Horizontal : super.getDirection().equals(LayoutDirection.Horizontal))
            {
                // Place local video at the end of the top row.
                int[] indexes = getTopRowIndexes(videoFrames);
                // Horizontal grids fill rows, so the last entry of the top row is the top-right
                // cell.
                newLocalFrameIndex = indexes[ArrayExtensions.getLength(indexes) - 1];
            }
            else
            {
                // Place local video at the start of the right column.
                int[] indexes = getRightColumnIndexes(videoFrames);
                // Vertical grids are stored column by column, so the first entry of the rightmost
                // column is its top cell.
                newLocalFrameIndex = indexes[0];
            }
        }
        else if (super.getAlignment() == LayoutAlignment.Left)
        {
            // Place local video in the middle of the left column.
            int[] indexes = getLeftColumnIndexes(videoFrames);
            newLocalFrameIndex = indexes[divideByTwo(ArrayExtensions.getLength(indexes))];
        }
        else if (super.getAlignment() == LayoutAlignment.Center)
        {
            if (super.getDirection() == null ? super.getDirection() == LayoutDirection.Horizontal : super.getDirection().equals(LayoutDirection.Horizontal))
            {
                // Place local video in the middle of the center row.
                int[] indexes = getCenterRowIndexes(videoFrames);
                // getCenterRowIndexes picks the row whose y is nearest the midpoint, and the
                // middle of that row is taken with the floor of half its length.
                newLocalFrameIndex = indexes[divideByTwo(ArrayExtensions.getLength(indexes))];
            }
            else
            {
                // Place local video in the middle of the center column.
                int[] indexes = getCenterColumnIndexes(videoFrames);
                newLocalFrameIndex = indexes[divideByTwo(ArrayExtensions.getLength(indexes))];
            }
        }
        else if (super.getAlignment() == LayoutAlignment.Right)
        {
            // Place local video in the middle of the right column.
            int[] indexes = getRightColumnIndexes(videoFrames);
            newLocalFrameIndex = indexes[divideByTwo(ArrayExtensions.getLength(indexes))];
        }
        else if (super.getAlignment() == LayoutAlignment.BottomLeft)
        {
            if (super.getDirection() == null ? super.getDirection() == LayoutDirection.Horizontal : super.getDirection().equals(LayoutDirection.Horizontal))
            {
                // Place local video at the start of the bottom row.
                int[] indexes = getBottomRowIndexes(videoFrames);
                newLocalFrameIndex = indexes[0];
            }
            else
            {
                // Place local video at the end of the left column.
                int[] indexes = getLeftColumnIndexes(videoFrames);
                // In a vertical grid, the left column's entries run top to bottom, so the last one
                // is its bottom cell.
                newLocalFrameIndex = indexes[ArrayExtensions.getLength(indexes) - 1];
            }
        }
        else if (super.getAlignment() == LayoutAlignment.Bottom)
        {
            // Place local video in the middle of the bottom row.
            int[] indexes = getBottomRowIndexes(videoFrames);
            newLocalFrameIndex = indexes[divideByTwo(ArrayExtensions.getLength(indexes))];
        }
        else if (super.getAlignment() == LayoutAlignment.BottomRight)
        {
            // Place local video in the last frame.
            newLocalFrameIndex = ArrayExtensions.getLength(videoFrames) - 1;
        }

        // Split the local frame from the remote frames.
        Layout newLayout = new Layout();
        // Frames are still in top-left coordinates here; getLayout mirrors them afterwards, so row
        // and column choices refer to the unmirrored grid.
        newLayout.setLocalFrame(videoFrames[newLocalFrameIndex]);
        // The remaining frames keep their grid order, with the local cell taken out.
        newLayout.setRemoteFrames(spliceLayoutFrame(videoFrames, newLocalFrameIndex));
        return newLayout;
    }

    /**
     * Collects the indexes of frames whose y equals the smallest y. It makes two passes, the first
     * to size the array and the second to fill it, and the indexes come out ascending. Only exact
     * matches count.
     */
    private int[] getTopRowIndexes(LayoutFrame[] frames)
    {
        int[] indexes;
        int cursor = 0;

        int yMin = getYMin(frames);

        int foundCount = 0;
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getY() == yMin)
            {
                foundCount++;
            }
        }

        indexes = new int[foundCount];
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getY() == yMin)
            {
                indexes[cursor] = i;
                cursor++;
            }
        }
        return indexes;
    }

    /**
     * Works like getTopRowIndexes, but matches the y chosen by getYMid, which is the real row y
     * nearest the midpoint of the top and bottom rows.
     */
    private int[] getCenterRowIndexes(LayoutFrame[] frames)
    {
        int[] indexes;
        int cursor = 0;

        int yMid = getYMid(frames);

        int foundCount = 0;
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getY() == yMid)
            {
                foundCount++;
            }
        }

        indexes = new int[foundCount];
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getY() == yMid)
            {
                indexes[cursor] = i;
                cursor++;
            }
        }
        return indexes;
    }

    /**
     * Matches the largest y. With a recursed last row, that row may have a different number of
     * frames than the rows above it.
     */
    private int[] getBottomRowIndexes(LayoutFrame[] frames)
    {
        int[] indexes;
        int cursor = 0;

        int yMax = getYMax(frames);

        int foundCount = 0;
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getY() == yMax)
            {
                foundCount++;
            }
        }

        indexes = new int[foundCount];
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getY() == yMax)
            {
                indexes[cursor] = i;
                cursor++;
            }
        }
        return indexes;
    }

    /**
     * Matches the smallest x, so it gives the left column. For a horizontal grid this is the first
     * frame of each row with the same x.
     */
    private int[] getLeftColumnIndexes(LayoutFrame[] frames)
    {
        int[] indexes;
        int cursor = 0;

        int xMin = getXMin(frames);

        int foundCount = 0;
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getX() == xMin)
            {
                foundCount++;
            }
        }

        indexes = new int[foundCount];
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getX() == xMin)
            {
                indexes[cursor] = i;
                cursor++;
            }
        }
        return indexes;
    }

    /**
     * Matches the x chosen by getXMid. With two columns, that is the left one, because ties keep
     * the first frame's x.
     */
    private int[] getCenterColumnIndexes(LayoutFrame[] frames)
    {
        int[] indexes;
        int cursor = 0;

        int xMid = getXMid(frames);

        int foundCount = 0;
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getX() == xMid)
            {
                foundCount++;
            }
        }

        indexes = new int[foundCount];
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getX() == xMid)
            {
                indexes[cursor] = i;
                cursor++;
            }
        }
        return indexes;
    }

    /**
     * Matches the largest x, which is the rightmost column of the grid.
     */
    private int[] getRightColumnIndexes(LayoutFrame[] frames)
    {
        int[] indexes;
        int cursor = 0;

        int xMax = getXMax(frames);

        int foundCount = 0;
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getX() == xMax)
            {
                foundCount++;
            }
        }

        indexes = new int[foundCount];
        for (int i = 0; i < ArrayExtensions.getLength(frames); i++)
        {
            // Get rectangle from array index.
            LayoutFrame frame = frames[i];

            if (frame.getX() == xMax)
            {
                indexes[cursor] = i;
                cursor++;
            }
        }
        return indexes;
    }

    /**
     * Returns the frames without the one at index, keeping their order. For example, 4 frames and
     * index 1 give [f0, f2, f3], built from take(0, 1) and take(2, 2).
     */
    private static LayoutFrame[] spliceLayoutFrame(LayoutFrame[] frames, int index)
    {
        return mergeLayoutFrames(takeLayoutFrames(frames, 0, index), takeLayoutFrames(frames, index + 1, ArrayExtensions.getLength(frames) - (index + 1)));
    }

    /**
     * Copies the first array and then the second into a new array sized to their combined length.
     */
    private static LayoutFrame[] mergeLayoutFrames(LayoutFrame[] newFrames1, LayoutFrame[] newFrames2)
    {
        int newFrameCount1 = ArrayExtensions.getLength(newFrames1);
        int newFrameCount2 = ArrayExtensions.getLength(newFrames2);
        LayoutFrame[] newFrames = new LayoutFrame[newFrameCount1 + newFrameCount2];
        for (int i1 = 0; i1 < newFrameCount1; i1++)
        {
            newFrames[i1] = newFrames1[i1];
        }
        for (int i2 = 0; i2 < newFrameCount2; i2++)
        {
            newFrames[i2 + newFrameCount1] = newFrames2[i2];
        }
        return newFrames;
    }

    /**
     * Copies count frames starting at startIndex. A count of 0 gives an empty array, as for index
     * 0 or the last index in spliceLayoutFrame.
     */
    private static LayoutFrame[] takeLayoutFrames(LayoutFrame[] frames, int startIndex, int count)
    {
        LayoutFrame[] newFrames = new LayoutFrame[count];
        for (int i = 0; i < ArrayExtensions.getLength(newFrames); i++)
        {
            newFrames[i] = frames[startIndex + i];
        }
        return newFrames;
    }

    /**
     * Gets a layout for the container.
     * 
     * @param width the container width
     * @param height the container height
     * @param remoteClientCount the remote client count
     * @return the layout
     */
    public Layout getLayout(int width, int height, int remoteClientCount)
    {
        Layout newLayout = new Layout();
        // Negative sizes are clamped to 0, and that clamped size is also what the mirroring and
        // the OnLayout event receive.
        if (width < 0)
        {
            width = 0;
        }
        if (height < 0)
        {
            height = 0;
        }

        // With no remotes, the local video fills the container whatever the mode.
        if (remoteClientCount == 0)
        {
            // Set layout to only the local frame.
            newLayout = getSingleLayout(width, height);
        }
        else if (super.getMode() == null ? super.getMode() == LayoutMode.FloatLocal : super.getMode().equals(LayoutMode.FloatLocal))
        {
            newLayout = getFloatLocalLayout(width, height, remoteClientCount);
        }
        else if (super.getMode() == null ? super.getMode() == LayoutMode.FloatRemote : super.getMode().equals(LayoutMode.FloatRemote))
        {
            newLayout = getFloatRemoteLayout(width, height, remoteClientCount);
        }
        else if (super.getMode() == null ? super.getMode() == LayoutMode.Block : super.getMode().equals(LayoutMode.Block))
        {
            newLayout = getBlockLayout(width, height, remoteClientCount);
        }
        else
        {
            newLayout = getInlineLayout(width, height, remoteClientCount);
        }

        // Reverse frame if applicable.
        transformFrame(newLayout.getLocalFrame(), getLayoutOrigin(), width, height);
        LayoutFrame[] remoteVideoFrames = newLayout.getRemoteFrames();
        for (LayoutFrame remoteVideoFrame : remoteVideoFrames)
        {
            transformFrame(remoteVideoFrame, getLayoutOrigin(), width, height);
        }

        // Notify handler.
        SingleAction<LayoutArgs> onLayoutDelegate = getOnLayout();
        if (onLayoutDelegate != null)
        {
            // A handler exception is offered to OnUnhandledException first. Only if that is not
            // marked handled is it passed to AsyncException.asyncThrow with a label naming its
            // source.
            try
            {
                LayoutArgs e = new LayoutArgs();
                e.setLayout(newLayout);
                e.setLayoutWidth(width);
                e.setLayoutHeight(height);
                e.setRemoteCount(remoteClientCount);
                e.setLayoutManager(this);
                onLayoutDelegate.invoke(e);
            }
            catch (java.lang.Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "BaseLayoutManager -> OnLayout");
                }
            }
        }
        return newLayout;
    }

    /**
     * Mirrors a frame across the container's vertical and/or horizontal centre line, depending on
     * the origin. With TopRight, width 1000, and a frame at x 0 that is 250 wide, the frame moves
     * to x 750; its size is unchanged.
     */
    private static void transformFrame(LayoutFrame frame, LayoutOrigin layoutOrigin, int layoutWidth, int layoutHeight)
    {
        boolean invertX = false;
        boolean invertY = false;

        // TopLeft, or an origin matching none of the four values, leaves the frame as computed.
        if (layoutOrigin == LayoutOrigin.TopLeft)
        {
            invertX = false;
            invertY = false;
        }
        else if (layoutOrigin == LayoutOrigin.TopRight)
        {
            invertX = true;
            invertY = false;
        }
        else if (layoutOrigin == LayoutOrigin.BottomRight)
        {
            invertX = true;
            invertY = true;
        }
        else if (layoutOrigin == LayoutOrigin.BottomLeft)
        {
            invertX = false;
            invertY = true;
        }

        if (invertX)
        {
            frame.setX(layoutWidth - frame.getX() - frame.getWidth());
        }

        if (invertY)
        {
            frame.setY(layoutHeight - frame.getY() - frame.getHeight());
        }

    }

    /**
     * Gets the local video control.
     * 
     */
    public Object getLocalVideoControl()
    {
        // Read without the lock; the value changes only once the UI-side set or unset action has
        // run.
        return _localVideoControl;
    }

    /**
     * Gets a remote video control.
     * 
     * @param peerId the peer ID
     * @return the remote video control
     */
    public Object getRemoteVideoControl(String peerId) throws java.lang.Exception
    {
        // Returns the newest control for the peer, or null when the peer has no entry. A null ID
        // throws instead of logging, unlike the add and remove methods.
        Object remoteVideoControl;
        if (peerId == null)
        {
            throw new java.lang.Exception("Could not get remote video control. The peer ID cannot be null.");
        }
        remoteVideoControl = getNewestRemoteVideoControl(peerId);
        return remoteVideoControl;
    }

    /**
     * Gets a collection of remote video controls.
     * 
     * @return the remote video controls
     */
    public Object[] getRemoteVideoControls() throws java.lang.Exception
    {
        // Returns one entry per peer currently in the table, in the order getPeerIds returns the
        // IDs.
        return getRemoteVideoControls(getPeerIds());
    }

    /**
     * Gets a collection of remote video controls.
     * 
     * @param peerIds the peer IDs
     * @return the remote video controls
     */
    public Object[] getRemoteVideoControls(String[] peerIds) throws java.lang.Exception
    {
        // Gives the newest control for each ID, in input order, with null for an unknown ID. A
        // null element in the array throws from getRemoteVideoControl.
        Object[] remoteVideoControls;
        if (peerIds == null)
        {
            throw new java.lang.Exception("Could not get remote video controls. The peer IDs cannot be null.");
        }
        // The lock is held across all lookups, so the result reflects one state of the table; the
        // nested lookups take the same monitor again.
        synchronized (_remoteVideoControlsLock)
        {
            ArrayList<Object> newRemoteVideoControls = new ArrayList<Object>();
            for (String peerId : peerIds)
            {
                newRemoteVideoControls.add(getRemoteVideoControl(peerId));
            }
            remoteVideoControls = newRemoteVideoControls.toArray(new Object[]{});
        }
        return remoteVideoControls;
    }

    /**
     * Returns the Handled flag of the event args after invoking OnUnhandledException, or false
     * when there is no handler. If the handler itself throws, that exception goes to
     * AsyncException.asyncThrow, and the flag is still read afterwards.
     */
    private boolean raiseUnhandledException(java.lang.Exception ex)
    {
        boolean handled;
        SingleAction<fm.icelink.UnhandledExceptionArgs> onUnhandledExceptionDelegate = _onUnhandledException;
        if (onUnhandledExceptionDelegate != null)
        {
            fm.icelink.UnhandledExceptionArgs e = new fm.icelink.UnhandledExceptionArgs();
            e.setException(ex);
            try
            {
                onUnhandledExceptionDelegate.invoke(e);
            }
            catch (java.lang.Exception e2)
            {
                AsyncException.asyncThrow(e2, "BaseLayoutManager -> OnUnhandledException");
            }
            handled = e.getHandled();
        }
        else
        {
            handled = false;
        }
        return handled;
    }

    /**
     * Gets the peer IDs.
     * 
     */
    public String[] getPeerIds()
    {
        // The IDs are copied under the lock, so the caller can iterate the returned array while
        // the table keeps changing.
        ArrayList<String> newPeerIds = new ArrayList<String>();
        synchronized (_remoteVideoControlsLock)
        {
            for (String peerId : HashMapExtensions.getKeys(_remoteVideoControlsTable))
            {
                newPeerIds.add(peerId);
            }
        }
        return newPeerIds.toArray(new String[]{});
    }

    /**
     * Removes the local video control.
     * 
     */
    public boolean unsetLocalVideoControl()
    {
        // Returns false only when no local control is recorded. Otherwise it dispatches the
        // UI-side unset and returns true, even if runOnUIThread throws, which is logged.
        boolean success;
        // The control recorded now is passed to the action, so the UI side removes this instance
        // from the container.
        Object localVideoControl = getLocalVideoControl();
        if (localVideoControl == null)
        {
            // Warn.
            Log.warn("Could not unset local video control. A local video control does not exist.");
            success = false;
        }
        else
        {
            try
            {
                runOnUIThread(new DoubleAction<Object, Object>()
                {
                    public void invoke(final Object localVideoControl, final Object null2)
                    {
                        try
                        {
                            unsetLocalVideoControlUI(localVideoControl, null2);
                        }
                        catch (java.lang.Exception ex)
                        {
                        }
                    }
                }, localVideoControl, null);
            }
            catch (java.lang.Exception ex)
            {
                Log.error("Could not unset local video control.", ex);
            }
            success = true;
        }
        return success;
    }

    /**
     * Clears the field before removing the control and laying out, so layout code that reads
     * getLocalVideoControl sees no local control. This path does not take the remote-control lock.
     */
    final void unsetLocalVideoControlUI(Object localVideoControlObj, Object unused)
    {
        // Remove local video container.
        _localVideoControl = null;
        removeFromContainer(localVideoControlObj);
        doLayout();
    }

    /**
     * Removes the oldest remote video control for a peer ID.
     * 
     * @param peerId the peer ID
     * @return successful
     */
    public boolean removeRemoteVideoControl(String peerId) throws java.lang.Exception
    {
        // Removes the peer's oldest control, the last in its array. The result is true for any
        // non-null peer ID, including one with no controls, in which case nothing is dispatched.
        boolean success = false;

        if (peerId == null)
        {
            // Warn.
            Log.warn("Could not remove remote video control. The peer ID cannot be null.");
        }
        else
        {
            // The control is chosen on the calling thread, before the action runs.
            Object remoteVideoControlToRemove = getOldestRemoteVideoControl(peerId);
            if (remoteVideoControlToRemove != null)
            {
                try
                {
                    runOnUIThread(new DoubleAction<Object, Object>()
                    {
                        public void invoke(final Object peerIdObj, final Object remoteVideoControlToRemoveObj)
                        {
                            try
                            {
                                removeRemoteVideoControlUI(peerIdObj, remoteVideoControlToRemoveObj);
                            }
                            catch (java.lang.Exception ex)
                            {
                            }
                        }
                    }, peerId, remoteVideoControlToRemove);
                }
                catch (java.lang.Exception ex)
                {
                    Log.error("Could not remove remote video control.", ex);
                }
            }
            success = true;
        }

        return success;

    }

    /**
     * Removes all remote video controls.
     * 
     */
    public void removeRemoteVideoControls()
    {
        // Covers every peer in the table at the time getPeerIds is called.
        removeRemoteVideoControls(getPeerIds());
    }

    /**
     * Removes a collection of remote video controls.
     * 
     * @param peerIds the peer IDs
     * @return successful
     */
    public boolean removeRemoteVideoControls(final String[] peerIds)
    {
        // Removes one control per peer ID in a single UI action with one layout. The result is
        // true for any non-null array, even when the lookup or the dispatch throws, which is
        // logged.
        boolean success = false;

        if (peerIds == null)
        {
            // Warn.
            Log.warn("Could not remove remote video controls. The peer IDs cannot be null.");
        }
        else
        {
            try
            {
                runOnUIThread(new DoubleAction<Object, Object>()
                {
                    public void invoke(final Object peerIds, final Object remoteVideoControls)
                    {
                        try
                        {
                            removeRemoteVideoControlsUI(peerIds, remoteVideoControls);
                        }
                        catch (java.lang.Exception ex)
                        {
                        }
                    }
                }, peerIds, getRemoteVideoControls(peerIds));
            }
            catch (java.lang.Exception ex)
            {
                Log.error("Could not remove remote video controls.", ex);
            }
            success = true;
        }

        return success;

    }

    /**
     * Mirrors addRemoteVideoControlsUI: it removes each ID and control pair with _inBatch set,
     * clears the flag in the finally block, and then lays out once.
     */
    final void removeRemoteVideoControlsUI(Object peerIdsObj, Object remoteVideoControlsObj) throws java.lang.Exception
    {
        String[] peerIds = (String[])peerIdsObj;
        Object[] remoteVideoControls = (Object[])remoteVideoControlsObj;

        // Held across the batch; removeRemoteVideoControlUI takes the same monitor again.
        synchronized (_remoteVideoControlsLock)
        {
            // Remove remote video controls.
            _inBatch = true;
            try
            {
                for (int i = 0; i < ArrayExtensions.getLength(peerIds); i++)
                {
                    removeRemoteVideoControlUI(peerIds[i], remoteVideoControls[i]);
                }
            }
            finally
            {
                _inBatch = false;
            }
            doLayout();
        }
    }

    /**
     * Rebuilds the peer's list without the given control and removes that control from the
     * container. It then drops the peer's key when nothing is left, and otherwise stores a new
     * array in the same newest-to-oldest order.
     */
    final void removeRemoteVideoControlUI(Object peerIdObj, Object remoteVideoControlToRemoveObj) throws java.lang.Exception
    {
        String peerId = (String)peerIdObj;

        synchronized (_remoteVideoControlsLock)
        {
            // Remove peer from tables.
            ArrayList<Object> remoteVideoControls = new ArrayList<Object>();
            Object[] currentRemoteVideoControls = getRemoteVideoControlsInternal(peerId);
            if (currentRemoteVideoControls != null)
            {
                remoteVideoControls.addAll(java.util.Arrays.asList(currentRemoteVideoControls));
            }
            // ArrayList.remove(Object) drops only the first equal element, so a control stored
            // twice for a peer needs two removals.
            remoteVideoControls.remove(remoteVideoControlToRemoveObj);
            // Called whether or not the control was found in the peer's list.
            removeFromContainer(remoteVideoControlToRemoveObj);
            // An emptied peer is removed from the table, so getPeerIds no longer returns it and
            // lookups for it give null.
            if (ArrayListExtensions.getCount(remoteVideoControls) == 0)
            {
                HashMapExtensions.remove(_remoteVideoControlsTable, peerId);
            }
            else
            {
                HashMapExtensions.getItem(_remoteVideoControlsTable).put(peerId, remoteVideoControls.toArray(new Object[]{}));
            }
            if (!_inBatch)
            {
                doLayout();
            }
        }
    }

    /**
     * Index 0 holds the control added most recently, because addRemoteVideoControlUI puts new
     * controls first.
     */
    private Object getNewestRemoteVideoControl(String peerId) throws java.lang.Exception
    {
        Object remoteVideoContainer = null;
        Object[] remoteVideoContainers = getRemoteVideoControlsInternal(peerId);
        if (remoteVideoContainers != null)
        {
            remoteVideoContainer = remoteVideoContainers[0];
        }
        return remoteVideoContainer;
    }

    /**
     * The last element is the control added earliest.
     */
    private Object getOldestRemoteVideoControl(String peerId) throws java.lang.Exception
    {
        Object remoteVideoContainer = null;
        Object[] remoteVideoContainers = getRemoteVideoControlsInternal(peerId);
        if (remoteVideoContainers != null)
        {
            remoteVideoContainer = remoteVideoContainers[ArrayExtensions.getLength(remoteVideoContainers) - 1];
        }
        return remoteVideoContainer;
    }

    /**
     * Returns the array stored for the peer, or null when the key is absent. Callers copy it into
     * a list before changing anything, and store a fresh array afterwards.
     */
    private Object[] getRemoteVideoControlsInternal(String peerId) throws java.lang.Exception
    {
        Object[] remoteVideoContainers = null;
        if (peerId == null)
        {
            throw new java.lang.Exception("The peer ID cannot be null.");
        }
        synchronized (_remoteVideoControlsLock)
        {
            // tryGetValue fills the holder and reports whether the key exists. A missing key
            // forces the result to null regardless of what the holder holds.
            Holder<Object[]> remoteVideoContainersHolder = new Holder<Object[]>(null);
            boolean found = HashMapExtensions.tryGetValue(_remoteVideoControlsTable, peerId, remoteVideoContainersHolder);
            remoteVideoContainers = remoteVideoContainersHolder.getValue();
            if (!found)
            {
                remoteVideoContainers = null;
            }
        }
        return remoteVideoContainers;
    }

    /**
     * Resets the remote video controls and local video control.
     * 
     */
    public void reset()
    {
        // Removes the remote controls first and then the local one; each step dispatches its own
        // runOnUIThread action and layout.
        removeRemoteVideoControls();
        unsetLocalVideoControl();
    }

    /**
     * Gives the smallest x among the frames, starting from frames[0].
     */
    private static int getXMin(LayoutFrame[] frames)
    {
        int xMin;
        if (ArrayExtensions.getLength(frames) == 0)
        {
            xMin = frames[0].getX();
        }
        else
        {
            xMin = frames[0].getX();
            for (int i = 1; i < ArrayExtensions.getLength(frames); i++)
            {
                LayoutFrame frame = frames[i];
                if (frame.getX() < xMin)
                {
                    xMin = frame.getX();
                }
            }
        }
        return xMin;
    }

    /**
     * Gives the smallest y, starting from frames[0]; getTopRowIndexes matches against it exactly.
     */
    private static int getYMin(LayoutFrame[] frames)
    {
        int yMin;
        if (ArrayExtensions.getLength(frames) == 0)
        {
            yMin = frames[0].getY();
        }
        else
        {
            yMin = frames[0].getY();
            for (int i = 1; i < ArrayExtensions.getLength(frames); i++)
            {
                LayoutFrame frame = frames[i];
                if (frame.getY() < yMin)
                {
                    yMin = frame.getY();
                }
            }
        }
        return yMin;
    }

    /**
     * Picks the x of an actual frame that lies nearest the midpoint of the smallest and largest x.
     * Only strictly closer frames replace the current choice, so ties keep the earliest. For
     * example, x values 0, 333 and 666 give a midpoint of 333, which is picked; values 0 and 500
     * give a midpoint of 250 and keep 0.
     */
    private static int getXMid(LayoutFrame[] frames)
    {
        int xMid = 0;

        int xMax = getXMax(frames);
        int xMin = getXMin(frames);

        // When all frames share one x, that x is the middle column.
        if (xMax != xMin)
        {
            xMid = frames[0].getX();

            int distanceToMid = MathAssistant.abs(divideByTwo(xMax + xMin) - frames[0].getX());
            for (int i = 1; i < ArrayExtensions.getLength(frames); i++)
            {
                LayoutFrame frame = frames[i];
                int newDistanceToMid = MathAssistant.abs(divideByTwo(xMax + xMin) - frame.getX());
                if (newDistanceToMid < distanceToMid)
                {
                    distanceToMid = newDistanceToMid;
                    xMid = frame.getX();
                }
            }
        }
        else
        {
            xMid = xMin;
        }

        return xMid;
    }

    /**
     * The vertical counterpart of getXMid: it returns the y of the frame nearest the midpoint of
     * the top and bottom rows, keeping the earliest frame on a tie.
     */
    private static int getYMid(LayoutFrame[] frames)
    {
        int yMid = 0;

        int yMax = getYMax(frames);
        int yMin = getYMin(frames);

        if (yMax != yMin)
        {
            yMid = frames[0].getY();

            int distanceToMid = MathAssistant.abs(divideByTwo(yMax + yMin) - frames[0].getY());
            for (int i = 1; i < ArrayExtensions.getLength(frames); i++)
            {
                LayoutFrame frame = frames[i];
                int newDistanceToMid = MathAssistant.abs(divideByTwo(yMax + yMin) - frame.getY());
                if (newDistanceToMid < distanceToMid)
                {
                    distanceToMid = newDistanceToMid;
                    yMid = frame.getY();
                }
            }
        }
        else
        {
            yMid = yMin;
        }

        return yMid;
    }

    /**
     * Gives the largest x, which getRightColumnIndexes matches exactly.
     */
    private static int getXMax(LayoutFrame[] frames)
    {
        int xMax;
        if (ArrayExtensions.getLength(frames) == 0)
        {
            xMax = frames[0].getX();
        }
        else
        {
            xMax = frames[0].getX();
            for (int i = 1; i < ArrayExtensions.getLength(frames); i++)
            {
                LayoutFrame frame = frames[i];
                if (frame.getX() > xMax)
                {
                    xMax = frame.getX();
                }
            }
        }
        return xMax;
    }

    /**
     * Gives the largest y, which getBottomRowIndexes matches exactly.
     */
    private static int getYMax(LayoutFrame[] frames)
    {
        int yMax;
        if (ArrayExtensions.getLength(frames) == 0)
        {
            yMax = frames[0].getY();
        }
        else
        {
            yMax = frames[0].getY();
            for (int i = 1; i < ArrayExtensions.getLength(frames); i++)
            {
                LayoutFrame frame = frames[i];
                if (frame.getY() > yMax)
                {
                    yMax = frame.getY();
                }
            }
        }
        return yMax;
    }

    /**
     * Sets the local video control.
     * 
     * @param localVideoControl the local video control
     * @return successful
     */
    public boolean setLocalVideoControl(Object localVideoControl)
    {
        // Refuses a null control, or any control while one is already recorded. Otherwise it
        // dispatches the UI-side set and returns true, even if runOnUIThread throws, which is
        // logged.
        boolean success = false;
        final Object localVideoControl2 = localVideoControl;
        if (localVideoControl2 == null)
        {
            Log.warn("Could not set local video control. The local video control cannot be null.");
        }
        else if (getLocalVideoControl() != null)
        {
            Log.warn("Could not set local video control. A local video control already exists.");
        }
        else
        {
            if (localVideoControl != null)
            {
                try
                {
                    runOnUIThread(new DoubleAction<Object, Object>()
                    {
                        public void invoke(final Object localVideoControl2, final Object null2)
                        {
                            try
                            {
                                setLocalVideoControlUI(localVideoControl2, null2);
                            }
                            catch (java.lang.Exception ex)
                            {
                            }
                        }
                    }, localVideoControl2, null);
                }
                catch (java.lang.Exception ex)
                {
                    Log.error("Could not set local video control.", ex);
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * Records the control, adds it to the container and lays out. Like the unset path, it runs
     * without the remote-control lock.
     */
    final void setLocalVideoControlUI(Object localVideoControlObj, Object unused)
    {
        // Add local video container.
        _localVideoControl = localVideoControlObj;
        addToContainer(localVideoControlObj);
        doLayout();
    }

}
