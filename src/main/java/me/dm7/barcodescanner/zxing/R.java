package me.dm7.barcodescanner.zxing;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int camera_preview = 0x7f090088;
        public static final int view_finder_view = 0x7f090377;

        private id() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 0x7f0a0011;
        public static final int viewfinder_border_width = 0x7f0a0012;

        private integer() {
        }
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 0x7f0c00a2;

        private layout() {
        }
    }

    public static final class color {
        public static final int viewfinder_border = 0x7f0600e5;
        public static final int viewfinder_laser = 0x7f0600e6;
        public static final int viewfinder_mask = 0x7f0600e7;

        private color() {
        }
    }
}
