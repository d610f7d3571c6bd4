/*
 * Checks PlaceholderImageLoader.initial: leading spaces are skipped and the first letter is
 * upper-cased, while null or a blank name gives "#".
 */
package com.synomex.images;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderImageLoaderTest {

    @Test
    public void initialIsTheFirstCharacterOfTheNameInCapitals() {
        assertEquals("B", PlaceholderImageLoader.initial("  bilal"));
        assertEquals("#", PlaceholderImageLoader.initial(null));
        assertEquals("#", PlaceholderImageLoader.initial("   "));
    }
}
