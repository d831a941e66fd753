// Stand-in for the osmdroid bonus pack's ItemizedOverlayWithBubble, which no registry here
// serves: osmdroid's own ItemizedIconOverlay draws the items, and a tap on one opens the bubble.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class ItemizedOverlayWithBubble<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {

	public ItemizedOverlayWithBubble(Context context, List<Item> items, MapView mapView,
			DefaultInfoWindow bubble) {
		super(context, items, ItemizedOverlayWithBubble.<Item>opening(bubble));
	}

	private static <Item extends OverlayItem> OnItemGestureListener<Item> opening(
			final DefaultInfoWindow bubble) {
		return new OnItemGestureListener<Item>() {
			public boolean onItemSingleTapUp(int index, Item item) {
				bubble.open(item);
				return true;
			}

			public boolean onItemLongPress(int index, Item item) {
				return false;
			}
		};
	}
}
