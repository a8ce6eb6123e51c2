/*
 * Holds one update announcement plus the exposure bookkeeping that decides whether it may still be
 * shown. checkIfActive combines the enabled flag, the exposure limit, the minimum interval and the
 * seen flag. incrementExposure and setAlreadySeen advance that state, and
 * updatePerformanceParameters carries it over from another instance. An optional UpdateArticle
 * lets convertToArticle turn the update into a display Article.
 */
package it.milato.repubblica.it.android.models.updates;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.LayoutType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Update implements Serializable{

    private static final long serialVersionUID = 1L;

    private String				updateId;

    private String				title;

    private String				body;

    private String				bodyExtra;

    /**
     * When true, checkIfActive ignores alreadySeen, so the update keeps coming back until the
     * exposure count or the interval stops it.
     */
    private boolean beAnnoying = false;

    private Boolean				enabled = true;

    private int					maxExposureCount;

    /**
     * Measured in seconds; checkIfActive multiplies it by 1000 to compare it with millisecond
     * timestamps.
     */
    private int					minIntervalBetweenExposures;

    private ArrayList<String>	targets = new ArrayList<String>();

    private String				iconURL;

    private String				version;

    private String				bundleId;

    private String				requirements;

    private boolean				isFreeApp;

    private Date				lastExposure;

    private int					exposureCount = 0;

    private boolean	alreadySeen = false;

    private UpdateArticle updateArticle;

    private boolean showAsArticle = false;

    public static final String USERNAME_PLACEHOLDER = "#USERNAME#";

    public boolean isAnnoying() {
        return beAnnoying;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getBody() {
        return body;
    }

    public String getBodyExtra() {
        return bodyExtra;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getIconURL() {
        return iconURL;
    }

    public boolean isFreeApp() {
        return isFreeApp;
    }

    public int getMaxExposureCount() {
        return maxExposureCount;
    }

    public int getMinIntervalBetweenExposures() {
        return minIntervalBetweenExposures;
    }

    public String getRequirements() {
        return requirements;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateId() {
        return updateId;
    }

    /**
     * The version is stored as text and parsed on every call; a null or non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getVersion() {
        return Integer.parseInt(version);
    }

    public String getContentUrl() {
       return "market://details?id=" + getBundleId();
    }

    public boolean showAsArticle() {
        return showAsArticle;
    }

    public UpdateArticle getUpdateArticle() {
        return updateArticle;
    }

    public boolean checkHasArticle() {
        return updateArticle != null;
    }

    /**
     * Counts one showing and stamps the current time, which restarts the minimum-interval wait in
     * checkIfActive.
     */
    public void incrementExposure() {
        exposureCount++;
        lastExposure = new Date();
    }

    public void setAlreadySeen() {
        alreadySeen = true;
    }

    /**
     * All four conditions must hold. Example: with maxExposureCount 3, an exposureCount of 3 is
     * inactive. With minIntervalBetweenExposures 60 and lastExposure at t ms, the update becomes
     * active again once now reaches t + 60000. A maxExposureCount of 0 never allows a showing.
     */
    public boolean checkIfActive() {
        return 	isEnabled() &&
                (exposureCount < maxExposureCount) &&
                (lastExposure == null || (lastExposure.getTime() + minIntervalBetweenExposures * 1000L) <= (new Date().getTime())) &&
                ((beAnnoying) || (!alreadySeen));
    }

    public boolean checkIsCurrentAppUpdate() {
        String packageName = RepubblicaApplication.getInstance().getPackageName();
        return packageName.equals(bundleId);
    }

    /**
     * Copies only the exposure count, last exposure time and seen flag from the given instance, so
     * the content fields of this instance keep their own values.
     */
    public void updatePerformanceParameters(Update updateorig) {
        exposureCount = updateorig.exposureCount;
        lastExposure = updateorig.lastExposure;
        alreadySeen = updateorig.alreadySeen;
    }

    /**
     * Yields null unless an article is attached and enabled. The article's body goes into the
     * author field, and the update id becomes the article id.
     */
    public Article convertToArticle() {
        if (checkHasArticle() && getUpdateArticle().isEnabled()) {
            return (new ArticleBuilder())
                    .articleId(getUpdateId())
                    .title(getUpdateArticle().getTitle())
                    .author(getUpdateArticle().getBody())
                    .imageUrl(getUpdateArticle().getIconURL())
                    .contentUrl(getUpdateArticle().getContentUrl())
                    .layout(LayoutType.update)
                    .originalObject(getUpdateArticle())
                    .createArticle();
        } else {
            return null;
        }
    }
}
