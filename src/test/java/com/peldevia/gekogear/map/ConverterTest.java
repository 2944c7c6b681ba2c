/*
 * Checks that Converter.convert shifts a mainland China coordinate to the expected values within
 * 1e-6, and returns its own argument unchanged for positions outside mainland China.
 */
package com.peldevia.gekogear.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void shiftsInsideMainlandChina() {
        LatLng gcj = Converter.convert(new LatLng(39.915, 116.404));
        assertEquals(39.916404, gcj.latitude, 1e-6);
        assertEquals(116.410244, gcj.longitude, 1e-6);
    }

    @Test
    public void keepsPositionsOutsideMainlandChina() {
        LatLng paris = new LatLng(48.8566, 2.3522);
        LatLng taipei = new LatLng(25.033, 121.565);
        // assertSame checks identity, so convert must hand back the very object it got rather than
        // an equal copy; Taipei shows that a nearby longitude alone does not trigger the shift.
        assertSame(paris, Converter.convert(paris));
        assertSame(taipei, Converter.convert(taipei));
    }
}
