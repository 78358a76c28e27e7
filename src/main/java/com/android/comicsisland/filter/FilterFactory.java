/*
 * createFilterList builds the editor's display names and filter types as two parallel lists, and
 * createFilter turns one type into a new GPUImage filter. FilterAdjuster maps a 0 to 100 seek
 * position onto that filter's parameters, choosing what to set by the filter's runtime class. It
 * therefore works with any filter built by createFilter, but does nothing for grayscale or the
 * plain base filter. Each createFilter call returns a fresh object, so an adjustment affects only
 * the instance handed to that adjuster.
 */
package com.android.comicsisland.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture filters of the DIY editor (GPUImage): the list shown in the editor, in the order
 * of its icons, the filter of each entry, and a seek-bar adjuster for the adjustable ones.
 */
public class FilterFactory {

    public enum FilterType {
        /**
         * Same order as the entries in createFilterList.
         */
        ORIGINAL, CONTRAST, SEPIA, GRAYSCALE, VIGNETTE, CROSSHATCH, KUWAHARA, BULGE_DISTORTION, GLASS_SPHERE
    }

    /** Names and types of the filters, index for index. */
    public static class FilterConfig {
        public final List<String> names = new ArrayList<String>();
        public final List<FilterType> filters = new ArrayList<FilterType>();

        /**
         * Adding both at once keeps names.get(i) and filters.get(i) describing the same entry.
         */
        public void addFilter(String name, FilterType filter) {
            names.add(name);
            filters.add(filter);
        }
    }

    /** The editor's filters, in the order of its icons. */
    public static FilterConfig createFilterList() {
        FilterConfig config = new FilterConfig();
        config.addFilter("Original", FilterType.ORIGINAL);
        config.addFilter("Contrast", FilterType.CONTRAST);
        config.addFilter("Sepia", FilterType.SEPIA);
        config.addFilter("Grayscale", FilterType.GRAYSCALE);
        config.addFilter("Vignette", FilterType.VIGNETTE);
        config.addFilter("Crosshatch", FilterType.CROSSHATCH);
        config.addFilter("Kuwahara", FilterType.KUWAHARA);
        config.addFilter("Bulge", FilterType.BULGE_DISTORTION);
        config.addFilter("Glass sphere", FilterType.GLASS_SPHERE);
        return config;
    }

    public static GPUImageFilter createFilter(FilterType type) {
        if (type == null) {
            // A null type falls back to the plain base filter, the same as ORIGINAL.
            return new GPUImageFilter();
        }
        switch (type) {
            case CONTRAST:
                // Starts at contrast 2.0, which is where a seek bar at 50 would put it, since
                // adjust maps 0..100 onto 0..4.
                return new GPUImageContrastFilter(2.0f);
            case SEPIA:
                return new GPUImageSepiaFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case CROSSHATCH:
                return new GPUImageCrosshatchFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case GLASS_SPHERE:
                return new GPUImageGlassSphereFilter();
            case ORIGINAL:
            default:
                return new GPUImageFilter();
        }
    }

    /** Sets the strength of a filter from a seek bar position (0-100). */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Grayscale and the plain base filter are left out, because adjust has nothing to set for
         * them.
         */
        public boolean canAdjust() {
            return filter instanceof GPUImageContrastFilter || filter instanceof GPUImageSepiaFilter
                    || filter instanceof GPUImageVignetteFilter || filter instanceof GPUImageCrosshatchFilter
                    || filter instanceof GPUImageKuwaharaFilter || filter instanceof GPUImageBulgeDistortionFilter
                    || filter instanceof GPUImageGlassSphereFilter;
        }

        /**
         * Sets every parameter from the same percentage, and crosshatch and bulge move two
         * parameters together. For example, crosshatch at 50 gives spacing 0.03 and line width
         * 0.003, and bulge at 50 gives radius 0.5 with scale 0.
         */
        public void adjust(int percentage) {
            // Percentages outside 0..100 are not clamped and extrapolate linearly. The Kuwahara
            // radius is truncated to an int, so 0 to 9 all give radius 0 and 25 gives 2.
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 4.0f));
            } else if (filter instanceof GPUImageSepiaFilter) {
                ((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                ((GPUImageCrosshatchFilter) filter).setCrossHatchSpacing(range(percentage, 0.0f, 0.06f));
                ((GPUImageCrosshatchFilter) filter).setLineWidth(range(percentage, 0.0f, 0.006f));
            } else if (filter instanceof GPUImageKuwaharaFilter) {
                ((GPUImageKuwaharaFilter) filter).setRadius((int) range(percentage, 0.0f, 10.0f));
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                ((GPUImageBulgeDistortionFilter) filter).setRadius(range(percentage, 0.0f, 1.0f));
                ((GPUImageBulgeDistortionFilter) filter).setScale(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                ((GPUImageGlassSphereFilter) filter).setRadius(range(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * A linear map from 0..100 onto start..end: 0 gives start and 100 gives end. For example,
         * (25, -1, 1) gives -0.5.
         */
        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
