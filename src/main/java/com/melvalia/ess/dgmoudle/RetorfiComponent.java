/*
 * Dagger component that fills the @Inject fields of the four listed activities from RetorfiModule.
 * Being @Singleton, one component instance gives every activity the same Retrofit and client.
 */
package com.melvalia.ess.dgmoudle;

import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.changepsd.ChangepsdActivity;
import com.melvalia.ess.faq.FaqMainActivity;
import com.melvalia.ess.pingan.PinganActivity;

import javax.inject.Singleton;

import dagger.Component;

/**
 * 向各页面注入 Retrofit 与 OkHttpClient
 */
@Singleton
@Component(modules = RetorfiModule.class)
public interface RetorfiComponent {
    void inject(MainLoginActivity activity);

    void inject(ChangepsdActivity activity);

    void inject(FaqMainActivity activity);

    void inject(PinganActivity activity);
}
