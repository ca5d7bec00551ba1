/*
 * Lets configuration choose which BasePlayer implementation gets built; PlayerFactory returns
 * MediaPlayerImpl.
 */
package media.player;

/**
 * 播放类型抽象类接口
 */
public abstract class AbstractPlayerFactory {

    public abstract BasePlayer createPlayer();
}
