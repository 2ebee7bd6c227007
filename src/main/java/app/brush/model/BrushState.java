/*
 * Holds mutable brush-editing state: a rotation and a scale integer, plus two raw lists, one of
 * BrushStyle values and one of stickers. reset zeroes both numbers and empties both lists in
 * place. getBrushLabels builds a fresh list of labels from the style list on each call.
 */
package app.brush.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class BrushState
{
	private int rotation;
	/**
	 * This list and stickers are returned as-is by their getters, so a caller that adds to them
	 * changes this state, and reset empties what such callers hold.
	 */
	@NotNull
	private final ArrayList brushStyles = new ArrayList();
	@NotNull
	private final ArrayList stickers = new ArrayList();
	private int scale;

	public final void reset() {
		this.scale = 0;
		this.rotation = 0;
		this.brushStyles.clear();
		this.stickers.clear();
	}

	@NotNull
	public final ArrayList getBrushLabels() {
		Iterable styles = (Iterable)this.brushStyles;
		// Capacity is the source size, or 10 when the iterable is not a Collection. Each element
		// is cast to BrushStyle, so any other object in brushStyles fails with ClassCastException.
		Collection labels = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(styles, 10)));
		Iterator iterator = styles.iterator();

		while(iterator.hasNext()) {
			Object item = iterator.next();
			BrushStyle style = (BrushStyle)item;
			String label = style.getLabel();
			labels.add(label);
		}

		return new ArrayList((Collection)((List)labels));
	}

	@NotNull
	public final ArrayList getStickers() {
		return this.stickers;
	}

	@NotNull
	public final ArrayList getBrushStyles() {
		return this.brushStyles;
	}

	public final int getRotation() {
		return this.rotation;
	}

	public final int getScale() {
		return this.scale;
	}

	public final void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public final void setScale(int scale) {
		this.scale = scale;
	}
}
