/*
 * Extension functions that load and show Facebook Audience Network and Google Mobile Ads banners,
 * interstitials, rewarded videos and native ads. Each loader takes success and failure callbacks,
 * and the failure callback receives the SDK's integer error code. Banner and native loaders hide
 * or clear the parent container and insert the ad view into it themselves. Interstitial and
 * rewarded loaders install listeners that request the next ad after the current one is closed.
 * Call initAd before any loader. displayNativeAd tries Facebook first and falls back to Google.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import free.fast.unlimited.unblock.hotspot.vpn.free.R

import androidx.core.widget.TextViewCompat

/**
 * Audience Network is set up only once per process, guarded by isInitialized, and the error mode
 * is set before initialize. MobileAds.initialize runs on every call, with the given id as the app
 * id.
 */
fun Context.initAd(id: String) {
    if(!AudienceNetworkAds.isInitialized(this)) {
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE)
        AudienceNetworkAds.initialize(this)
    }
    MobileAds.initialize(this, id)
}


/**
 * Builds a native ad request whose video assets start with sound on. A loaded ad goes to
 * successListener; a load failure passes the Google error code to failureListener.
 */
fun Context.loadGoogleNativeAd(id: String, successListener: (UnifiedNativeAd) -> Unit, failureListener: (Int) -> Unit) {
    val videoOptions = VideoOptions.Builder()
            .setStartMuted(false)
            .build()
    val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

    val adLoader = AdLoader.Builder(this, id)
            .forUnifiedNativeAd { successListener(it) }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: Int) {
                    failureListener(error)
                }
            }).withNativeAdOptions(adOptions).build()
    adLoader?.loadAd(AdRequest.Builder().build())
}


/**
 * Binds this ad's assets into the UnifiedNativeAdView and replaces the contents of parent with it.
 * The layout must contain every ad_* id looked up here, and each must have the cast type. A
 * missing text asset is made INVISIBLE, so its space stays reserved. A missing icon is made GONE,
 * so the layout collapses around it. When isMedium is true, the advertiser line is always hidden.
 * A non-zero style is applied as a text appearance to the headline only.
 */
fun UnifiedNativeAd.display(parent: ViewGroup, adView: UnifiedNativeAdView, style: Int = 0, isMedium: Boolean = false) {
    adView.mediaView = adView.findViewById(R.id.ad_media) as com.google.android.gms.ads.formats.MediaView
    adView.headlineView = adView.findViewById(R.id.ad_headline)
    adView.bodyView = adView.findViewById(R.id.ad_body)
    adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
    adView.iconView = adView.findViewById(R.id.ad_app_icon)
    adView.priceView = adView.findViewById(R.id.ad_price)
    adView.starRatingView = adView.findViewById(R.id.ad_stars)
    adView.storeView = adView.findViewById(R.id.ad_store)
    adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

    (adView.headlineView as TextView).text = headline
    if(style != 0)
        TextViewCompat.setTextAppearance(adView.headlineView as TextView, style)

    if (body == null) {
        adView.bodyView.visibility = View.INVISIBLE
    } else {
        adView.bodyView.visibility = View.VISIBLE
        (adView.bodyView as TextView).text = body
    }

    if (callToAction == null) {
        adView.callToActionView.visibility = View.INVISIBLE
    } else {
        adView.callToActionView.visibility = View.VISIBLE
        (adView.callToActionView as TextView).setText(callToAction)
    }

    if (icon == null) {
        adView.iconView.visibility = View.GONE
    } else {
        (adView.iconView as ImageView).setImageDrawable(
                icon.drawable)
        adView.iconView.visibility = View.VISIBLE
    }

    if (price == null) {
        adView.priceView.visibility = View.INVISIBLE
    } else {
        adView.priceView.visibility = View.VISIBLE
        (adView.priceView as TextView).text = price
    }

    if (store == null) {
        adView.storeView.visibility = View.INVISIBLE
    } else {
        adView.storeView.visibility = View.VISIBLE
        (adView.storeView as TextView).text = store
    }

    if (starRating == null) {
        adView.starRatingView.visibility = View.INVISIBLE
    } else {
        (adView.starRatingView as RatingBar).rating = starRating!!.toFloat()
        adView.starRatingView.visibility = View.VISIBLE
    }

    if (advertiser != null && !isMedium) {
        (adView.advertiserView as TextView).text = advertiser
        adView.advertiserView.visibility = View.VISIBLE
    } else {
        adView.advertiserView.visibility = View.INVISIBLE
    }

    // setNativeAd runs after all the asset views are assigned, so the SDK registers the final set
    // of views.
    adView.setNativeAd(this)
    parent.removeAllViews()
    parent.addView(adView)
}

/**
 * Creates a Google banner of the fixed standard BANNER size. The banner is not loaded yet.
 */
fun Context.createBannerAdView(id: String): AdView {
    return AdView(this).apply {
        adSize = AdSize.BANNER
        adUnitId = id
    }
}

/**
 * Clears parent, adds this banner and keeps parent GONE until onAdLoaded makes it VISIBLE. A
 * banner that fails to load therefore takes up no space.
 */
fun AdView.loadAd(parent: ViewGroup, successListener: () -> Unit, failureListener: (Int) -> Unit) {
    parent.visibility = View.GONE
    parent.removeAllViews()
    parent.addView(this)
    adListener = object: AdListener() {
        override fun onAdFailedToLoad(error: Int) {
            failureListener(error)
        }

        override fun onAdLoaded() {
            parent.visibility = View.VISIBLE
            successListener()
        }
    }
    loadAd(AdRequest.Builder().build())
}

fun Context.createInterstitialAd(id: String): InterstitialAd {
    return InterstitialAd(this).apply {
        adUnitId = id
    }
}

/**
 * Re-entrant loader. If an ad is already loaded, successListener runs at once and the listener is
 * not replaced. If a load is already in progress, the call does nothing and no callback fires for
 * it. Otherwise a new listener is installed and a request starts.
 */
fun InterstitialAd.loadAd(successListener: () -> Unit, failureListener: (Int) -> Unit,
                          closeListener: () -> Unit = {}) {
    when {
        isLoaded -> successListener()
        !isLoading -> {
            adListener = object: AdListener() {
                override fun onAdClosed() {
                    // Reloading happens before closeListener runs. The ad is no longer loaded at
                    // this point, so this call normally takes the request branch and queues the
                    // next interstitial.
                    loadAd(successListener, failureListener, closeListener)
                    closeListener()
                }

                override fun onAdLoaded() {
                    successListener()
                }

                override fun onAdFailedToLoad(error: Int) {
                    failureListener(error)
                }
            }
            loadAd(AdRequest.Builder().build())
        }
    }
}

/**
 * Returns true only when an ad was ready and show was called. The caller can fall back on false.
 */
fun InterstitialAd.display(): Boolean {
    if(isLoaded) {
        show()
        return true
    }
    return false
}

/**
 * Uses the instance supplied by MobileAds rather than constructing a new one, so the listener set
 * by loadAd replaces any earlier listener.
 */
fun Context.createRewardedAd(): RewardedVideoAd {
    return MobileAds.getRewardedVideoAdInstance(this)
}

/**
 * Every call replaces the rewarded listener. After a close, the listener reloads with the same id
 * and callbacks, so a fresh ad is requested after each viewing.
 */
fun RewardedVideoAd.loadAd(id: String, successListener: () -> Unit, failureListener: (Int) -> Unit, rewardedListener: (RewardItem) -> Unit) {
    rewardedVideoAdListener = object: RewardedVideoAdListener {
        override fun onRewarded(rewardItem: RewardItem?) {
            // Rewards are forwarded only when the SDK supplies a non-null item.
            rewardItem?.let(rewardedListener)
        }

        override fun onRewardedVideoAdLeftApplication() {
        }

        override fun onRewardedVideoAdClosed() {
            loadAd(id, successListener, failureListener, rewardedListener)
        }

        override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
            failureListener(errorCode)
        }

        override fun onRewardedVideoAdLoaded() {
            // A load callback that arrives while isLoaded is still false starts another request
            // instead of reporting success.
            if(!isLoaded) {
                loadAd(id, successListener, failureListener, rewardedListener)
            } else {
                successListener()
            }
        }

        override fun onRewardedVideoAdOpened() {
        }

        override fun onRewardedVideoCompleted() {
        }

        override fun onRewardedVideoStarted() {
        }

    }
    loadAd(id, AdRequest.Builder().build())
}

/**
 * Shows the rewarded video only when it is loaded. The return value tells the caller whether it
 * was shown.
 */
fun RewardedVideoAd.display(): Boolean {
    if(isLoaded) {
        show()
        return true
    }
    return false
}



/**
 * The Facebook interstitial is bound to its placement id at construction, so loadAd needs no id.
 */
fun Context.createFBInterstitialAd(id: String): com.facebook.ads.InterstitialAd {
    return com.facebook.ads.InterstitialAd(this, id)
}

/**
 * Unlike the Google version, this one has no in-progress check. Unless an ad is already loaded,
 * each call replaces the listener and starts a new request.
 */
fun com.facebook.ads.InterstitialAd.loadAd(successListener: () -> Unit, failureListener: (Int) -> Unit,
                                           closeListener: () -> Unit = {}) {
    when {
        isAdLoaded -> successListener()
        else -> {
            setAdListener(object: InterstitialAdListener {
                override fun onInterstitialDismissed(ad: Ad?) {
                    loadAd(successListener, failureListener, closeListener)
                    closeListener()
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    // The failure callback runs only if the SDK passes a non-null AdError; a null
                    // error produces no failure callback.
                    adError?.errorCode?.let(failureListener)
                }

                override fun onAdLoaded(ad: Ad?) {
                    successListener()
                }

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onInterstitialDisplayed(ad: Ad?) {
                }

                override fun onLoggingImpression(ad: Ad?) {
                }
            })
            loadAd()
        }
    }
}

/**
 * The ad must be both loaded and not invalidated before show is called.
 */
fun com.facebook.ads.InterstitialAd.display(): Boolean {
    if(isAdLoaded && !isAdInvalidated) {
        show()
        return true
    }
    return false
}

/**
 * Creates a Facebook banner with the fixed 50dp-high size.
 */
fun Context.createFBBannerAdView(id: String): com.facebook.ads.AdView {
    return com.facebook.ads.AdView(this, id, com.facebook.ads.AdSize.BANNER_HEIGHT_50)
}

/**
 * Follows the same show-on-load pattern as the Google banner. parent stays GONE unless loading
 * succeeds.
 */
fun com.facebook.ads.AdView.loadAd(parent: ViewGroup, successListener: () -> Unit,
                                   failureListener: (Int) -> Unit) {
    parent.visibility = View.GONE
    parent.removeAllViews()
    parent.addView(this)
    setAdListener(object : com.facebook.ads.AdListener {
        override fun onError(ad: Ad?, adError: AdError?) {
            // A null AdError is reported as error code 0.
            failureListener(adError?.errorCode ?: 0)
        }

        override fun onAdLoaded(ad: Ad?) {
            parent.visibility = View.VISIBLE
            successListener()
        }

        override fun onAdClicked(ad: Ad?) { }

        override fun onLoggingImpression(ad: Ad?) { }

    })
    loadAd()
}

fun Context.loadFacebookNativeAd(id: String, successListener: (NativeAdBase) -> Unit, failureListener: (Int) -> Unit,
                                 isMedium: Boolean = false) {
    // isMedium selects the smaller NativeBannerAd format, which has no media or body asset.
    // Otherwise a full NativeAd is used.
    val nativeAdUnit: NativeAdBase = if(isMedium) {
        NativeBannerAd(this, id)
    }else{
        NativeAd(this, id)
    }
    nativeAdUnit.setAdListener(object: NativeAdListener {
        override fun onError(ad: Ad?, adError: AdError?) {
            failureListener(adError?.errorCode ?: 0)
        }

        override fun onAdLoaded(ad: Ad?) {
            // The success callback receives the unit created here, not the ad argument, so the
            // caller gets the same object whose loadAd was called.
            successListener(nativeAdUnit)
        }

        override fun onAdClicked(ad: Ad?) {
        }

        override fun onLoggingImpression(ad: Ad?) {
        }

        override fun onMediaDownloaded(ad: Ad?) {
        }
    })
    nativeAdUnit.loadAd()
}

/**
 * Wraps adView in a NativeAdLayout and fills it with this ad's assets, then replaces the contents
 * of parent with it. adView must have no parent of its own, because it is added to the new layout.
 */
fun NativeAdBase.display(parent: ViewGroup, adView: ViewGroup, style: Int = 0) {
    // Drops any earlier view registration, so re-displaying the same ad object does not leave old
    // views wired to it.
    unregisterView()

    val nativeAdLayout = NativeAdLayout(parent.context)
    val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    nativeAdLayout.layoutParams = params
    nativeAdLayout.addView(adView)

    val adChoicesContainer = adView.findViewById(R.id.ad_choices_container) as LinearLayout
    val adOptionsView = com.facebook.ads.AdOptionsView(parent.context, this, nativeAdLayout)
    adChoicesContainer.removeAllViews()
    // The Facebook AdChoices view is always placed first in its container, after any previous one
    // is removed.
    adChoicesContainer.addView(adOptionsView, 0)

    val nativeAdIcon: com.facebook.ads.MediaView = adView.findViewById(R.id.native_ad_icon) as AdIconView
    val nativeAdTitle = adView.findViewById(R.id.native_ad_title) as TextView
    val nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context) as TextView
    val nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label) as TextView
    val nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action) as Button

    // Setting the Text.
    nativeAdTitle.text = advertiserName
    if(style != 0)
        TextViewCompat.setTextAppearance(nativeAdTitle, style)

    nativeAdSocialContext.text = adSocialContext

    nativeAdCallToAction.text = adCallToAction
    nativeAdSponsoredLabel.text = sponsoredTranslation

    // You can use the following to specify the clickable areas.
    val clickableViews = ArrayList<View>()
    clickableViews.add(nativeAdTitle)
    clickableViews.add(nativeAdCallToAction)

    // A full NativeAd registers a media view and an icon. A NativeBannerAd registers the icon only
    // and hides its button. Any other NativeAdBase subclass matches neither branch, so it is added
    // to parent without registration.
    when (this) {
        is NativeAd -> {
            val nativeAdMedia = adView.findViewById(R.id.native_ad_media) as com.facebook.ads.MediaView
            val nativeAdBody = adView.findViewById(R.id.native_ad_body) as TextView
            nativeAdBody.text = this.adBodyText
            nativeAdCallToAction.visibility = if(hasCallToAction()) View.VISIBLE else View.INVISIBLE

            this.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews
            )
        }
        is NativeBannerAd -> {
            nativeAdSocialContext.visibility = View.VISIBLE
            nativeAdCallToAction.visibility = View.INVISIBLE

            this.registerViewForInteraction(
                adView,
                nativeAdIcon,
                clickableViews
            )
        }
    }

    parent.removeAllViews()
    parent.addView(nativeAdLayout)
}


/**
 * Loads a Facebook native ad with mainId. Any Facebook failure, whatever its code, triggers a
 * Google request with backupId. failureListener therefore sees only the Google error code, and
 * only when both networks fail. fbLayout must inflate to a LinearLayout and googleLayout to a
 * UnifiedNativeAdView. isMedium selects Facebook's banner format, and on Google it hides the
 * advertiser line.
 */
fun Context.displayNativeAd(mainId: String, backupId: String, parent: ViewGroup, fbLayout: Int,
                            googleLayout: Int, successListener: () -> Unit, failureListener: (Int) -> Unit, style : Int = 0,
                            isMedium: Boolean = false) {
    loadFacebookNativeAd(mainId, { responseAd: NativeAdBase ->
        val adView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(fbLayout, null) as LinearLayout
        responseAd.display(parent, adView, style)
        successListener()
    }, { error ->
        loadGoogleNativeAd(backupId, { responseGoogleAd ->
            val adView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(googleLayout, null) as UnifiedNativeAdView
            responseGoogleAd.display(parent, adView, style, isMedium)
            successListener()
        }, { googleError ->
            failureListener(googleError)
        })
    }, isMedium)
}
