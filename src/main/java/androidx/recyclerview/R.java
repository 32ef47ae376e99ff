package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int fastScrollEnabled = 2130969113;
    public static final int fastScrollHorizontalThumbDrawable = 2130969114;
    public static final int fastScrollHorizontalTrackDrawable = 2130969115;
    public static final int fastScrollVerticalThumbDrawable = 2130969116;
    public static final int fastScrollVerticalTrackDrawable = 2130969117;
    public static final int layoutManager = 2130969300;
    public static final int recyclerViewStyle = 2130969655;
    public static final int reverseLayout = 2130969667;
    public static final int spanCount = 2130969769;
    public static final int stackFromEnd = 2130969784;

    private attr() {}
  }

  public static final class dimen {
    public static final int fastscroll_default_thickness = 2131165414;
    public static final int fastscroll_margin = 2131165415;
    public static final int fastscroll_minimum_range = 2131165416;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165430;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165431;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165432;

    private dimen() {}
  }

  public static final class id {
    public static final int item_touch_helper_previous_elevation = 2131362256;

    private id() {}
  }

  public static final class styleable {
    public static final int[] RecyclerView;

    public static final int RecyclerView_android_clipToPadding = 0x00000001;

    public static final int RecyclerView_android_descendantFocusability = 0x00000002;

    public static final int RecyclerView_android_orientation = 0x00000000;

    public static final int RecyclerView_fastScrollEnabled = 0x00000003;

    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;

    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;

    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;

    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;

    public static final int RecyclerView_layoutManager = 0x00000008;

    public static final int RecyclerView_reverseLayout = 0x00000009;

    public static final int RecyclerView_spanCount = 0x0000000a;

    public static final int RecyclerView_stackFromEnd = 0x0000000b;

    static {
      RecyclerView = new int[] {
        16842948, 16842987, 16842993, 2130969113,
        2130969114, 2130969115, 2130969116, 2130969117,
        2130969300, 2130969667, 2130969769, 2130969784
      };
    }

    private styleable() {}
  }
}
