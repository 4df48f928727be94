package kl.toolkit.bean.common;

/**
 * The toolkit's name for wb2014.bean.WatchBrief.
 */
public class WatchBrief extends wb2014.bean.WatchBrief {
}
