/*
 * Builds the drawable model of one photo frame from static tables that pair each frame image with
 * a base size and a list of blocks. getFrameObject decodes the frame bitmap and fits it, centered
 * and with its aspect ratio kept, into the view. It then scales every block's oval and center
 * point by the ratio of that fitted width to the base width, and shifts them into view
 * coordinates. The result is a FrameObject carrying the bitmap, the source and destination
 * rectangles and the block list.
 */
package com.galtedor.photoobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class CordinateAndPathManager {

	// FRAME 1 BASED COORDINATES
	private static final int[][] Four1_block1 = { { 420, 250 },
			{ 205, 45, 456, 392 } };

	/**
	 * Like each block table here, row 0 holds the block center and row 1 holds the oval as left,
	 * top, width and height, all in pixels of the frame's base size.
	 */
	private static final int[][] Four2_block1 = { { 534, 235 },
			{ 356, 68, 352, 332 } };

	private static final int[][] Four3_block1 = { { 282, 243 },
			{ 137, 93, 320, 305 } };

	private static final int[][] Four4_block1 = { { 396, 238 },
			{ 240, 96, 312, 294 } };

	private static final int[][] Four5_block1 = { { 560, 273 },
			{ 395, 126, 334, 307 } };

	private static final int[][] Four6_block1 = { { 285, 221 },
			{ 124, 70, 325, 312 } };

	// SEPARATE BLOCKS FOR A FRAME
	private static final int[][][] FRAME_4_1 = { Four1_block1, };

	private static final int[][][] FRAME_4_2 = { Four2_block1, };
	
	private static final int[][][] FRAME_4_3 = { Four3_block1, };
	
	private static final int[][][] FRAME_4_4 = { Four4_block1, };
	
	private static final int[][][] FRAME_4_5 = { Four5_block1, };
	
	private static final int[][][] FRAME_4_6 = { Four6_block1, };
	
	// FRAMES OF A CATEGORY
	private static final int[][][][] FRAMES_CATEGORY1 = { FRAME_4_1, FRAME_4_2,FRAME_4_3,FRAME_4_4,FRAME_4_5,
		FRAME_4_6, };
	
	// BASE SIZE FOR EVERY FRAME OF A CATEGORY...
	private static final int[][] BASE_SIZE_CATEGORY1 = { { 800, 480 }, { 800, 480 }, { 800, 480 }, { 800, 480 }, { 800, 480 },
		{ 800, 480 }, };
	
	// IMAGE RESOURCE OF EVERY FRAME OF A CATEGORY
	private static final int[] FRAME_RESOURCE_ID_CATEGORY1 = { R.drawable.ob1, R.drawable.ob2, R.drawable.ob3, R.drawable.ob4,
		R.drawable.ob5, R.drawable.ob6 };

	// ALL FRAMES OF ALL CATEGORIES
	private static final int[][][][][] FRAMES = { FRAMES_CATEGORY1, };
	
	// ALL BASE SIZES BEFORE MAKING ADJUST SCALE ACCORD TO ACTUAL WIDTH OF PHONE 
	private static final int[][][] BASE_SIZE = { BASE_SIZE_CATEGORY1,};
	
	// ALL FRAMES IMAGES RESOURCE
	private static final int[][] FRAME_RESOURCE_ID = { 
		FRAME_RESOURCE_ID_CATEGORY1, };

	/**
	 * Copies one category's resource ids into a new list. categoryId indexes FRAME_RESOURCE_ID,
	 * whose only entry is at index 0, and frameId later indexes this list.
	 */
	public static List<Integer> getCategoryImages(int categoryId) {
		List<Integer> categoryImageList = new ArrayList<Integer>();
		for (int item: FRAME_RESOURCE_ID[categoryId]) {
			categoryImageList.add(item);
		}
		return categoryImageList;

	}

	/**
	 * frameId picks the same position in FRAMES, BASE_SIZE and FRAME_RESOURCE_ID, so the three
	 * category tables must stay in matching order and length.
	 */
	public FrameObject getFrameObject(Context context, int categoryId, int frameId,
			int viewWidth, int viewHeight) {

		FrameObject frameObject = new FrameObject();
		int[][][] frameCoordinates = FRAMES[categoryId][frameId];
		int baseWidth = BASE_SIZE[categoryId][frameId][0];
		int baseHeight = BASE_SIZE[categoryId][frameId][1];
		int resourceId = getCategoryImages(categoryId).get(frameId);
		Bitmap bitmapFrame = BitmapFactory.decodeResource(context
				.getResources(), resourceId);
		
		frameObject.setBitmapFrame(bitmapFrame);
	
		Rect rectSource = new Rect(0, 0, bitmapFrame.getWidth(),
				bitmapFrame.getHeight());
		frameObject.setRectSource(rectSource);

		Rect rectDest = getDestinationRectangle(rectSource,
				viewWidth, viewHeight);

		frameObject.setRectDest(rectDest);

		// This must run after setRectDest, since getBlockInfo reads the destination rectangle back
		// from frameObject for its scale and offset.
		loadBlocks(frameObject, frameCoordinates, baseWidth, baseHeight);

			
		return frameObject;

	}

	/**
	 * Turns each block table of the frame into a BlockInfo in table order and stores the new list
	 * on frameObject, replacing any earlier list.
	 */
	private void loadBlocks(FrameObject frameObject, int[][][] frameCoordinate,
			int baseWidth, int baseHeight) {
		

		List<BlockInfo> blockInfoList = new ArrayList<BlockInfo>();
		for (int[][] blockCordinates : frameCoordinate) {

			BlockInfo blockInfo = getBlockInfo(blockCordinates, frameObject,
					baseWidth, baseHeight);
			blockInfoList.add(blockInfo);
		}

		frameObject.setBlockInfos(blockInfoList);
	}

	private BlockInfo getBlockInfo(int[][] blockCordinates,
			FrameObject frameObject, int baseWidth, int baseHeight) {

		Path pathClip = createPathFromCordinate(blockCordinates);
		
		// The scale comes from width alone and is applied to both axes. For example, a 1080-wide
		// destination over an 800 base gives 1.35, so center 420,250 maps to 567,337 plus the
		// destination's left and top.
		float scaledFactor = (float)frameObject.getRectDest().width()/baseWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaledFactor, scaledFactor);
		// Scaling runs before the offset so the shift stays in view pixels and is not itself
		// scaled.
		pathClip.transform(matrix);
		pathClip.offset(frameObject.getRectDest().left,frameObject.getRectDest().top);
		int centerX = (int) (blockCordinates[0][0] * scaledFactor)+ frameObject.getRectDest().left;
		int centerY = (int) (blockCordinates[0][1] * scaledFactor)+ frameObject.getRectDest().top;
		BlockInfo blockInfo = new BlockInfo(null, pathClip, centerX, centerY);
		return blockInfo;

	}

	/**
	 * Builds a clockwise oval path inside the rectangle from row 1, where right and bottom are
	 * found by adding width and height to left and top.
	 */
	private Path createPathFromCordinate(int[][] coordinate) {
		Path oPath = new Path();
		RectF rectF = new RectF(coordinate[1][0], coordinate[1][1],
				coordinate[1][0] + coordinate[1][2], coordinate[1][1]
						+ coordinate[1][3]);
		oPath.addOval(rectF, Path.Direction.CW);

		return oPath;

	}

	/**
	 * Fits the source size into the view with its aspect ratio kept, then centers it. A source of
	 * 800x480 in a 1080x1920 view gives ratio 0.6, and height 648 fits, so the rect is 0,636 to
	 * 1080,1284. In a 1000x400 view, height 600 overflows, so height becomes 400 and width becomes
	 * 400*(1000/600)=666.
	 */
	private Rect getDestinationRectangle(Rect rectSource, int viewWidth,
			int viewHeight) {

		int width = rectSource.width();
		int height = rectSource.height();
		float factor = (float) height / width;
		width = viewWidth;
		height = (int) (width * factor);
		if (height > viewHeight) {
			factor = (float) width / height;
			height = viewHeight;
			width = (int) (height * factor);
		}
		Rect destRect = new Rect(0, 0, width, height);
		// The rect still starts at 0,0 here, so subtracting its half-size from the view center
		// places its top-left corner for centering.
		destRect.offsetTo(viewWidth / 2 - destRect.centerX(), viewHeight / 2
				- destRect.centerY());
		return destRect;
	}
}
