/*
 * Tests the Watch helpers: building the filter JSON from five optional terms, sending names with
 * spaces and signs to the server, and sorted paging of the watch list. all collects a 20-watch
 * list with one request per offset. Before it sends the next request, it waits until the collected
 * size reaches the running total, so the pages join in offset order.
 */
package bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.ResponseHandler2_KLLazy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

import wb2014.bean.WatchBrief;
import wb2014.bean.WatchDetail;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Test
    public void filterJson() throws Exception {
        // crowd, brand, price, movement, style; empty terms are left out, 万 goes back to 0,000
        JSONObject f = new JSONObject(Watch.getWatchFilter(new String[]{"男士", "", "1万-3万", "自动机械", null}));
        // Only three of the five terms are non-empty, so the object has three keys.
        assertEquals(3, f.length());
        assertEquals("男士", f.getString("attr_crowd"));
        // 1万 is ten thousand, so 1万-3万 becomes 10,000-30,000; shortenPriceTag below does the
        // reverse.
        assertEquals("10,000-30,000", f.getString("attr_price"));
        assertEquals("自动机械", f.getString("attr_machine"));
        f = new JSONObject(Watch.getWatchFilter(new String[]{null, "helvet", null, null, "运动"}));
        assertEquals("helvet", f.getString("brand_name"));
        assertEquals("运动", f.getString("attr_place"));
        // Five nulls give an empty object.
        assertEquals("{}", Watch.getWatchFilter(new String[5]));
        assertEquals("1万-3万", Watch.shortenPriceTag("10,000-30,000"));
    }

    @Test
    public void namesWithSpacesAndSignsReachTheServerWhole() throws Exception {
        StandIn.start();
        // the server knows helvet-hp3001 also as "HP3001 A&B+"
        final Object[] got = new Object[2];
        // Both calls start before the wait, each filling its own slot; & and + would split or
        // change a query value if they were sent raw.
        Watch.getWatchDetail(RuntimeEnvironment.getApplication(), "HP3001 A&B+", (data, flag) -> got[0] = data);
        Watch.getSameBrand(RuntimeEnvironment.getApplication(), "HP3001 A&B+", "上海", (data, flag) -> got[1] = data);
        StandIn.await("detail and same brand", () -> got[0] != null && got[1] != null);
        // Only the detail is checked by name; the same-brand call only has to answer.
        assertEquals("helvet-hp3001", ((WatchDetail) got[0]).getWatch_name());
    }

    /** Every watch, page by page (7 a page), in the given order. */
    static List<WatchBrief> all(int sortType, int sortOrder) throws Exception {
        final List<WatchBrief> got = new ArrayList<WatchBrief>();
        // Offsets 0, 7 and 14 give three pages of 7, 7 and 6 for the 20 watches.
        for (int offset = 0; offset < 21; offset += 7) {
            // The size expected after this page: at offset 14, min(7, 6) + 14 = 20.
            final int want = Math.min(7, 20 - offset) + got.size();
            Watch.getWatchesFromFilters(RuntimeEnvironment.getApplication(), "{}", sortType, sortOrder, offset, 7, null,
                    new ResponseHandler2_KLLazy.IResponseSuccess() {
                        @Override
                        public void onSuccess(Object data, int flag) {
                            // Only flag 1 carries a page; answers with other flags add nothing.
                            if (flag == 1) {
                                for (WatchBrief w : (WatchBrief[]) data) got.add(w);
                            }
                        }
                    });
            StandIn.await("page", () -> got.size() == want);
        }
        return got;
    }

    @Test
    public void sortingAndPaging() throws Exception {
        StandIn.start();
        // 0 = price, 1 = sales; 0 = descending, 1 = ascending; the pages join without repeats
        List<WatchBrief> up = all(0, 1), down = all(0, 0), sales = all(1, 0);
        // 20 distinct entries means no watch repeats across page joins.
        assertEquals(20, new HashSet<WatchBrief>(up).size());
        for (int i = 1; i < 20; i++) {
            assertTrue(up.get(i - 1).getPrice() <= up.get(i).getPrice());
            assertTrue(down.get(i - 1).getPrice() >= down.get(i).getPrice());
        }
        // With sales descending, the first and last names mark the top and the bottom seller.
        assertEquals("meridian-mc30", sales.get(0).getWatch_name());
        assertEquals("tianma-tk88", sales.get(19).getWatch_name());
    }
}
