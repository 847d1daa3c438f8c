/*
 * Reuses the library's Instagram sign-in fragment as is, adding no behavior of its own.
 */
package com.sollario.phone.news12.isend.instagram;

import com.sollario.instagramapi.fragments.AuthFragment;

public class AmNYAuthFragment extends AuthFragment {
}
