// Stand-in for com.zenririo.comicsreader.reader.setting.Setting (comic page reader library): the
// reader's layout mode, reading habit, image scale type and whether quality info is shown. Changes
// made through the setters are applied by the reader view showing it.
package com.zenririo.comicsreader.reader.setting;

public class Setting {

    /** Told when a setting changes (the reader view re-lays its pages). */
    public interface OnChangeListener {
        void onSettingChanged(Setting setting);
    }

    private ReaderMode readerMode = ReaderMode.MODE_PORTRAIT_LIST;
    private Habit habit = Habit.RIGHT_HABIT;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean showQuality;
    private OnChangeListener changeListener;

    public ReaderMode getReaderMode() {
        return readerMode;
    }

    public void setReaderMode(ReaderMode readerMode) {
        if (readerMode != null && readerMode != this.readerMode) {
            this.readerMode = readerMode;
            changed();
        }
    }

    public Habit getHabit() {
        return habit;
    }

    public void setHabit(Habit habit) {
        if (habit != null && habit != this.habit) {
            this.habit = habit;
            changed();
        }
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            changed();
        }
    }

    public boolean isShowQuality() {
        return showQuality;
    }

    public void setShowQuality(boolean showQuality) {
        this.showQuality = showQuality;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.onSettingChanged(this);
        }
    }

    public static class Builder {
        private final Setting setting = new Setting();

        public Builder setReaderMode(ReaderMode readerMode) {
            if (readerMode != null) {
                setting.readerMode = readerMode;
            }
            return this;
        }

        public Builder setHabit(Habit habit) {
            if (habit != null) {
                setting.habit = habit;
            }
            return this;
        }

        public Builder setScaleType(ScaleType scaleType) {
            if (scaleType != null) {
                setting.scaleType = scaleType;
            }
            return this;
        }

        public Builder setShowQuality(boolean showQuality) {
            setting.showQuality = showQuality;
            return this;
        }

        public Setting build() {
            return setting;
        }
    }
}
