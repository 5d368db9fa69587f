/*
 * Base Drawable that forwards its calls to the Drawable held in wrapped. Each override reads the
 * field once, delegates when it is non-null and otherwise falls back to the plain Drawable
 * behaviour. It stays abstract, so draw, setAlpha, getOpacity and the other abstract Drawable
 * methods are left to subclasses.
 */
package drawable.wrapper;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

abstract class WrappedDrawable extends Drawable implements TintAwareDrawable {
    Drawable wrapped;

    @Override
    public void clearColorFilter() {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            drawable.clearColorFilter();
        } else {
            super.clearColorFilter();
        }
    }

    /**
     * Returns the inner drawable's current drawable, not this wrapper.
     */
    @Override
    public Drawable getCurrent() {
        Drawable drawable = this.wrapped;
        return drawable != null ? drawable.getCurrent() : super.getCurrent();
    }

    @Override
    public int getMinimumHeight() {
        Drawable drawable = this.wrapped;
        return drawable != null ? drawable.getMinimumHeight() : super.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        Drawable drawable = this.wrapped;
        return drawable != null ? drawable.getMinimumWidth() : super.getMinimumWidth();
    }

    @Override
    public boolean getPadding(Rect rect) {
        Drawable drawable = this.wrapped;
        return drawable != null ? drawable.getPadding(rect) : super.getPadding(rect);
    }

    @Override
    public int[] getState() {
        Drawable drawable = this.wrapped;
        return drawable != null ? drawable.getState() : super.getState();
    }

    @Override
    public Region getTransparentRegion() {
        Drawable drawable = this.wrapped;
        return drawable != null ? drawable.getTransparentRegion() : super.getTransparentRegion();
    }

    /**
     * With no inner drawable this does nothing, and the super implementation is not called.
     */
    @Override
    public void jumpToCurrentState() {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    /**
     * Forwards through setLevel, whose result (whether the inner drawable changed) becomes this
     * drawable's result.
     */
    @Override
    protected boolean onLevelChange(int level) {
        Drawable drawable = this.wrapped;
        return drawable != null ? drawable.setLevel(level) : super.onLevelChange(level);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            drawable.setChangingConfigurations(configs);
        } else {
            super.setChangingConfigurations(configs);
        }
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            drawable.setColorFilter(color, mode);
        } else {
            super.setColorFilter(color, mode);
        }
    }

    /**
     * Because getState also delegates, the inner drawable holds the state and this object's own
     * state set is left untouched.
     */
    @Override
    public boolean setState(int[] stateSet) {
        Drawable drawable = this.wrapped;
        return drawable != null ? drawable.setState(stateSet) : super.setState(stateSet);
    }
}
