package com.sollario.instagramapi;

public final class R {
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f090005;
    public static final int activity_vertical_margin=0x7f090006;
  }
  public static final class string {
    public static final int app_name=0x7f0801b1;
    public static final int authUrl=0x7f0801b6;
    public static final int clientId=0x7f0801c7;
    public static final int hello=0x7f080222;
    public static final int igPrefsFileName=0x7f080237;
    public static final int ig_authToken=0x7f080238;
    public static final int ig_loading=0x7f080239;
    public static final int ig_protocol=0x7f08023a;
    public static final int mostPopular=0x7f080270;
    public static final int rootUrl=0x7f0802b7;
    public static final int use_user_agent=0x7f080386;
    public static final int usersFeed=0x7f080387;
  }
  public static final class menu {
    public static final int main=0x7f100004;
  }
  public static final class id {
    public static final int TextView1=0x7f0f018d;
    public static final int container=0x7f0f006b;
    public static final int imageGalleryImage=0x7f0f0195;
    public static final int imageGalleryProgressBar=0x7f0f0196;
    public static final int imageGallery_main=0x7f0f018a;
    public static final int imageGallery_viewFlipper=0x7f0f018b;
    public static final int imageGallery_viewPager=0x7f0f0197;
    public static final int instagram_gridItemPicture_imageView=0x7f0f01a7;
    public static final int instagram_gridItemPicture_textView=0x7f0f01a8;
    public static final int instagram_photoGridView=0x7f0f015d;
    public static final int instagram_webView=0x7f0f0104;
    public static final int galBckBtn=0x7f0f018f;
    public static final int galShrBtn=0x7f0f018e;
    public static final int galFwdBtn=0x7f0f0191;
    public static final int relativeLayout1=0x7f0f018c;
    public static final int relativeLayout2=0x7f0f0190;
    public static final int galRwdBtn=0x7f0f0192;
    public static final int gal_num=0x7f0f0193;
    public static final int gal_txt=0x7f0f0194;
  }
  public static final class anim {
    public static final int animation_enter_back=0x7f040000;
    public static final int animation_leave_back=0x7f040001;
  }
  public static final class layout {
    public static final int activity_main=0x7f03000d;
    public static final int fragment_auth=0x7f030034;
    public static final int fragment_usersfeed=0x7f030048;
    public static final int instagram_griditem_picture=0x7f030067;
    public static final int image_gallery=0x7f030060;
    public static final int image_gallery_adapter=0x7f030061;
    public static final int image_gallery_viewpager=0x7f030062;
  }
  public static final class drawable {
    public static final int black_pixel_placeholder=0x7f02004a;
    public static final int ic_action_search=0x7f020107;
    public static final int iosbutton=0x7f0201b7;
    public static final int logo_bar_bg=0x7f0201cf;
    public static final int arrow_lt=0x7f02000c;
    public static final int arrow_rt=0x7f02000f;
  }
  public static final class style {
    public static final int AppTheme=0x7f0a0015;
    public static final int ButtonText=0x7f0a0018;
  }
}
