// Stand-in for the AMap map SDK (old 2.x API), which can't be had here: a marker on the map; the map
// keeps it until it is removed (AMap.getMapScreenMarkers lists the ones on the map).
package com.amap.api.maps.model;

public final class Marker {
	/** Told when a marker leaves the map. */
	public interface Owner {
		void removed(Marker marker);
	}

	private static int ids;
	private final String id = "Marker" + ++ids;
	private final Owner owner;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean visible;
	private boolean infoWindowShown;
	private Object object;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		visible = options.visible;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void remove() {
		owner.removed(this);
	}
}
