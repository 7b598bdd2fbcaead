/*
 * Holds one frame's bitmap, its placement rectangles and its blocks, draws them, and routes
 * touches to the blocks. draw fills the destination area and paints each block, then lays the
 * frame bitmap on top, so the frame covers the blocks wherever it is opaque. A touch-down picks
 * one block, which then receives every following event until the next touch-down. onDestroy
 * recycles the frame bitmap and any block photos.
 */
package com.galtedor.photoobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.List;

public class FrameObject {

	private Bitmap bitmapFrame;
	private Rect rectSource;
	private Rect rectDest;
	private List<BlockInfo> blockInfos;
	/**
	 * The block chosen on the last ACTION_DOWN, kept so that later move and up events go to it; it
	 * is null when the press hit no block.
	 */
	private BlockInfo blockInfo;

	public List<BlockInfo> getBlockInfos() {
		return blockInfos;
	}

	public void setBlockInfos(List<BlockInfo> blockInfos) {
		this.blockInfos = blockInfos;
	}

	public Bitmap getBitmapFrame() {
		return bitmapFrame;
	}

	public void setBitmapFrame(Bitmap bitmapFrame) {
		this.bitmapFrame = bitmapFrame;
	}

	public Rect getRectSource() {
		return rectSource;
	}

	public void setRectSource(Rect rectSource) {
		this.rectSource = rectSource;
	}

	public Rect getRectDest() {
		return rectDest;
	}

	public void setRectDest(Rect rectDest) {
		this.rectDest = rectDest;
	}

	public void draw(Canvas canvas) {

		canvas.clipRect(rectDest);
		canvas.drawColor(Color.MAGENTA);
		// draw blocks info
		if (blockInfos != null) {
			for (BlockInfo blockInfo : blockInfos) {
				blockInfo.draw(canvas);
			}
		}
		// draw frame
		if (bitmapFrame != null)
			canvas.drawBitmap(bitmapFrame, rectSource, rectDest, null);
	}

	public void onTouchEvent(MotionEvent e) {

		// which block touched
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			blockInfo = getTouchedBlock(e);
			
			if (blockInfo != null) {
			

				// The block is marked selected only when the press lands on its add button, and
				// the mark is cleared on release.
				if (blockInfo.checkAddButtonClick(e)) {
					blockInfo.setSelected(true);
				}
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (blockInfo != null) {
				blockInfo.setSelected(false);
			}

		}

		if (blockInfo != null) {
			blockInfo.onTouchEvent(e);
		}

	}

	// add buttons take priority over the block areas they may overlap
	private BlockInfo getTouchedBlock(MotionEvent e) {
		
		for (BlockInfo oBlockInfo : blockInfos) {
			if (oBlockInfo.checkAddButtonClick(e)) {
				return oBlockInfo;
			}
		}
		
		// Among blocks whose rectangle holds the point, the earliest in the list wins.
		for (BlockInfo oBlockInfo : blockInfos) {
			Rect rect = oBlockInfo.getRectDest();
			if (rect.contains((int) e.getX(), (int) e.getY())) {
				return oBlockInfo;
			}

		}
		return null;
	}

	/**
	 * This only reaches blocks already set by setBlockInfos; if called before that, it does
	 * nothing.
	 */
	public void setOnClickListener(OnBlockClickListener clickListener) {
		if (blockInfos != null) {
			for (BlockInfo info : blockInfos) {
				info.setOnClickListener(clickListener);
			}
		}
	}

	public void onDestroy() {
		
		// The isRecycled checks let onDestroy run more than once without recycling a bitmap twice.
		if (bitmapFrame != null && !bitmapFrame.isRecycled()) {
			bitmapFrame.recycle();
		}
		
		if (blockInfos != null) {
			for (BlockInfo blockInfo : blockInfos) {
				if (blockInfo.getBitmapPhoto() != null && !blockInfo.getBitmapPhoto().isRecycled() ) {
					blockInfo.getBitmapPhoto().recycle();
				}
			}
		}

		System.gc();

	}
}
