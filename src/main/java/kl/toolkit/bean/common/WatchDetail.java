package kl.toolkit.bean.common;

/**
 * The toolkit's name for wb2014.bean.WatchDetail.
 */
public class WatchDetail extends wb2014.bean.WatchDetail {
}
