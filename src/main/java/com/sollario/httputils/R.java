package com.sollario.httputils;

public final class R {
  public static final class string {
    public static final int use_user_agent=0x7f080386;
  }
  public static final class drawable {
    public static final int ic_action_search=0x7f020107;
  }
  public static final class style {
    public static final int AppTheme=0x7f0a0015;
  }
}
