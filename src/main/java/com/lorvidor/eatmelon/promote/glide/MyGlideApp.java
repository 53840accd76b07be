/*
 * Empty AppGlideModule subclass that adds no configuration of its own.
 */
package com.lorvidor.eatmelon.promote.glide;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideApp extends AppGlideModule {

}
