/*
 * Checks two pure helpers of Location: grouping cities into lists keyed by their initial, and
 * converting a GCJ-02 point to BD-09, one call for the latitude and one for the longitude.
 */
package bll;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wb2014.bean.City;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void cityConversion() {
        // grouped by the upper-case first letter, in arrival order; anything else under '#'
        HashMap<Character, LinkedList<City>> map = Location.changToMap(Arrays.asList(new City("成都", "c"),
                new City("北京", "B"), new City("重庆", "C"), new City("香港", ""), new City("澳门", null)));
        // 'c' and 'C' share one key, so five cities give three keys: B, C and #.
        assertEquals(3, map.size());
        assertEquals("北京", map.get('B').get(0).getCity_name());
        assertEquals("成都", map.get('C').get(0).getCity_name());
        assertEquals("重庆", map.get('C').get(1).getCity_name());
        // An empty initial and a null initial both land under '#'.
        assertEquals(2, map.get('#').size());
        // a map point for Baidu's app: GCJ-02 (39.90923, 116.397428) is BD-09 (39.915119, 116.403963)
        assertEquals(39.915119, Location.Convert_GCJ02_To_BD09_Lat(39.90923, 116.397428), 0.001);
        assertEquals(116.403963, Location.Convert_GCJ02_To_BD09_Lng(39.90923, 116.397428), 0.001);
    }
}
