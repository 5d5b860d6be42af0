/*
 * The symbol and frame catalogues of the pickers, and the lookups that find on which page a
 * symbol or a frame is. A symbol is a glyph code in one of the four symbol fonts (its
 * "location"); a frame is an index into LBXFileWrapper.FRAME_FILES, the frame bitmaps.
 */
package com.obvovan.ptouch.cablelabel.edit;

import com.obvovan.ptouch.cablelabel.R;

import java.util.HashMap;

public class SymbolFrameUtility {

	private static final String FONT1 = "ptmdingbats1";
	private static final String FONT2 = "ptmdingbats2";
	private static final String FONT3 = "ptmdingbats3";
	private static final String FONT4 = "ptmdingbats4";

	/**
	 * Tab icons, one for each entry of SymbolActivity.CATEGORYS, in the same order.
	 */
	public static int[] tabImageids = new int[] { R.drawable.tab_symbol_office,
			R.drawable.tab_symbol_it, R.drawable.tab_symbol_tool,
			R.drawable.tab_symbol_sign, R.drawable.tab_symbol_shape,
			R.drawable.tab_symbol_event, R.drawable.tab_symbol_activity,
			R.drawable.tab_symbol_creature, R.drawable.tab_symbol_object };

	/**
	 * One row of a picker: the glyph codes of one symbol font, or the frame indexes of one frame
	 * category, named by that font or category.
	 */
	public static class SubCategory {
		public final String mName;
		public final int[] mIds;

		SubCategory(String name, int... ids) {
			mName = name;
			mIds = ids;
		}

		boolean contains(int id, String name) {
			if (!mName.equals(name)) {
				return false;
			}
			for (int i : mIds) {
				if (i == id) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The symbol catalogue: the sub-categories of each category key. The symbol fonts are copies
	 * of one font, so every code below is a glyph that font holds.
	 */
	private static final HashMap<String, SubCategory[]> SYMBOLS = new HashMap<String, SubCategory[]>();

	static {
		SYMBOLS.put("office", new SubCategory[] {
				new SubCategory(FONT1, 0x2709, 0x260E, 0x260F, 0x2706),
				new SubCategory(FONT1, 0x270D, 0x270E, 0x270F, 0x2710, 0x2702, 0x2701),
				new SubCategory(FONT1, 0x2713, 0x2714, 0x2715, 0x2716, 0x2717, 0x2718) });
		SYMBOLS.put("it", new SubCategory[] {
				new SubCategory(FONT1, 0x2328, 0x23CF, 0x2318, 0x2325, 0x232B, 0x23CE),
				new SubCategory(FONT1, 0x26A1, 0x2607, 0x2301),
				new SubCategory(FONT1, 0x21C4, 0x21C6, 0x21C5, 0x2194, 0x2195) });
		SYMBOLS.put("tool", new SubCategory[] {
				new SubCategory(FONT2, 0x2692, 0x2694, 0x2699, 0x2696, 0x2697, 0x2693),
				new SubCategory(FONT2, 0x2126, 0x223F, 0x2300, 0x00B1, 0x221E, 0x00B0) });
		SYMBOLS.put("sign", new SubCategory[] {
				new SubCategory(FONT2, 0x26A0, 0x2622, 0x2623, 0x2620, 0x2621),
				new SubCategory(FONT2, 0x2139, 0x267F, 0x267B, 0x2672),
				new SubCategory(FONT2, 0x2794, 0x279C, 0x27A1, 0x2B05, 0x2B06, 0x2B07) });
		SYMBOLS.put("shape", new SubCategory[] {
				new SubCategory(FONT3, 0x25CF, 0x25A0, 0x25B2, 0x25BC, 0x25C6, 0x2605),
				new SubCategory(FONT3, 0x25CB, 0x25A1, 0x25B3, 0x25BD, 0x25C7, 0x2606),
				new SubCategory(FONT3, 0x2726, 0x2727, 0x2729, 0x272A, 0x2731, 0x2740) });
		SYMBOLS.put("event", new SubCategory[] {
				new SubCategory(FONT3, 0x2600, 0x2601, 0x2602, 0x2603, 0x2604, 0x263E),
				new SubCategory(FONT3, 0x2665, 0x2764, 0x266A, 0x266B, 0x273F, 0x2744) });
		SYMBOLS.put("activity", new SubCategory[] {
				new SubCategory(FONT4, 0x2660, 0x2663, 0x2661, 0x2666),
				new SubCategory(FONT4, 0x2680, 0x2681, 0x2682, 0x2683, 0x2684, 0x2685),
				new SubCategory(FONT4, 0x2654, 0x2655, 0x2656, 0x2657, 0x2658, 0x2659) });
		SYMBOLS.put("creature", new SubCategory[] {
				new SubCategory(FONT4, 0x263A, 0x263B, 0x2639, 0x2640, 0x2642),
				new SubCategory(FONT4, 0x261A, 0x261B, 0x261C, 0x261D, 0x261E, 0x261F),
				new SubCategory(FONT4, 0x2618, 0x2698, 0x2766, 0x2767, 0x2619) });
		SYMBOLS.put("object", new SubCategory[] {
				new SubCategory(FONT4, 0x2708, 0x2302, 0x2615, 0x2638),
				new SubCategory(FONT4, 0x2690, 0x2691, 0x2616, 0x2617) });
	}

	/**
	 * The frame categories in list order; each row holds the frame indexes of its bitmaps.
	 */
	public static final SubCategory[] FRAMES = new SubCategory[] {
			new SubCategory("basic", 0, 1), new SubCategory("thin", 2, 3),
			new SubCategory("thick", 4, 5), new SubCategory("horizontal", 6, 7) };

	/**
	 * The sub-categories of a category key; none for an unknown key.
	 */
	public static SubCategory[] getSubCategories(String category) {
		SubCategory[] subCategories = SYMBOLS.get(category);
		return subCategories == null ? new SubCategory[0] : subCategories;
	}

	/**
	 * The index of the category that holds the symbol, or 0 when none does.
	 */
	public static int getSymbolInWhichCategory(String[] categorys, int id, String location) {
		for (int i = 0; i < categorys.length; i++) {
			if (findRow(getSubCategories(categorys[i]), id, location) >= 0) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The row of the symbol inside the category that holds it, or 0 when none does.
	 */
	public static int getSymbolInWhichType(String[] categorys, int id, String location) {
		for (String category : categorys) {
			int row = findRow(getSubCategories(category), id, location);
			if (row >= 0) {
				return row;
			}
		}
		return 0;
	}

	/**
	 * The row of the frame list that holds the frame, or 0 when none does.
	 */
	public static int getFrameInWhichCategory(int id, String category) {
		return Math.max(0, findRow(FRAMES, id, category));
	}

	private static int findRow(SubCategory[] rows, int id, String location) {
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(id, location)) {
				return i;
			}
		}
		return -1;
	}
}
