// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: view.MapView, a view
// that keeps the real model, layers and scale bar but draws nothing and starts no render thread.
package org.mapsforge.map.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.mapsforge.core.model.Dimension;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.input.MapZoomControls;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.model.Model;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.mapsforge.map.view.FpsCounter;
import org.mapsforge.map.view.FrameBuffer;

public class MapView extends ViewGroup implements org.mapsforge.map.view.MapView {

    private final Model model;
    private final LayerManager layerManager;
    private final MapZoomControls mapZoomControls;
    private MapScaleBar mapScaleBar;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Tells Android the view does no drawing of its own; the library's view draws its frame
        // buffer in onDraw, and this stub never draws.
        setWillNotDraw(true);
        model = new Model();
        layerManager = new LayerManager(this, model.mapViewPosition, AndroidGraphicFactory.INSTANCE);
        mapScaleBar = new DefaultMapScaleBar(model.mapViewPosition, model.mapViewDimension,
                AndroidGraphicFactory.INSTANCE, model.displayModel);
        mapZoomControls = new MapZoomControls(context, this);
    }

    public void setBuiltInZoomControls(boolean showZoomControls) {
        mapZoomControls.setVisibility(showZoomControls ? VISIBLE : GONE);
    }

    public MapZoomControls getMapZoomControls() {
        return mapZoomControls;
    }

    @Override
    public void destroy() {
        layerManager.interrupt();
        if (mapScaleBar != null) {
            mapScaleBar.destroy();
        }
        model.mapViewPosition.destroy();
    }

    @Override
    public Dimension getDimension() {
        return new Dimension(getWidth(), getHeight());
    }

    @Override
    public FpsCounter getFpsCounter() {
        // This stub returns null here, unlike the library, whose view returns its own frame-rate
        // counter.
        return null;
    }

    @Override
    public FrameBuffer getFrameBuffer() {
        // This stub returns null here, while the library's view returns the frame buffer it
        // renders into.
        return null;
    }

    @Override
    public LayerManager getLayerManager() {
        return layerManager;
    }

    @Override
    public MapScaleBar getMapScaleBar() {
        return mapScaleBar;
    }

    @Override
    public void setMapScaleBar(MapScaleBar mapScaleBar) {
        if (this.mapScaleBar != null) {
            this.mapScaleBar.destroy();
        }
        this.mapScaleBar = mapScaleBar;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        model.mapViewDimension.setDimension(new Dimension(width, height));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
