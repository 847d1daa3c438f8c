/*
 * Gives the inherited ImageGalleryViewPager screen the photogallery layout and builds its pager in
 * makeGallery. Controls are set up first, then the pager gets the inherited offscreen limit, a
 * 20-pixel page margin, and a listener that refreshes caption, buttons, adverts and swipe handling
 * for each selected page.
 */
package com.sollario.phone.news12.imagegallery;

import android.support.v4.view.ViewPager;

import com.sollario.photos.CustomViewPager;
import com.sollario.photos.ImageGalleryViewPager;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class News12GalleryViewPager extends ImageGalleryViewPager {

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.photogallery);
    }

    @Override
    protected void makeGallery(ArrayList<String> pictureLinks, ArrayList<String> captions) {
        setContentLayout();

        setupControls();

        try {
            gallerViewpager = (CustomViewPager) findViewById(R.id.photogallery_viewpager);
            gallerViewpager.setOffscreenPageLimit(offscreenLimit);
            gallerViewpager.setPageMargin(20);
            gallerViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int postion) {
                    // currentIndex is stored before the refresh calls so they all read the new
                    // position.
                    currentIndex = postion;
                    updateCaptionText(currentIndex);
                    updateButtons();
                    methodForAdverts();
                    pageSwiped(postion);
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

            });

            updateSelection(null);

            // Menus follow the inherited isVisible flag before the pager moves to currentIndex.
            if (!isVisible) {
                hideMenus();
            } else {
                showMenus();
            }

            gallerViewpager.setCurrentItem(currentIndex);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
