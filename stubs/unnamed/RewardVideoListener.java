// Stand-in for the ad mediation SDK's reward video listener (unnamed.RewardVideoListener): the
// three events AdCenter forwards. The method names are spelt as AdCenter overrides them.
package unnamed;

public interface RewardVideoListener {
    /** The video could not be shown or was not watched to the end. */
    void rewardVideoFailed();

    /** The video was watched to the end: the reward is earned. */
    void rewaredVideoCompleted();

    /** A video has loaded and can be shown. */
    void rewaredVideoReady();
}
