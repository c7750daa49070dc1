/*
 * Checks the allergen terms table. There must be exactly five kinds, every allergen must be named,
 * and every code must be distinct across all kinds. A HashSet's add returning false flags a
 * repeated code, with the allergen as the message. Since each allergen adds one distinct code, 21
 * codes means 21 allergens overall. Spot checks pin the drug kind's six entries and codes such as
 * 1.1 and 2.9, whose first number is the kind's.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The allergen picker's terms (过敏史): each kind lists named allergens, each with a code of its own under the kind's number. */
public class AllergyTermsTest {
    @Test
    public void kindsListNamedAllergensWithTheirOwnCodes() {
        assertEquals(new HashSet<>(Arrays.asList("药物过敏原", "食物过敏原", "环境过敏原", "其他", "不详")),
                new HashSet<>(Arrays.asList(AllergyTerms.getAllergyKeys())));
        Set<String> codes = new HashSet<>();
        for (String kind : AllergyTerms.getAllergyKeys()) {
            for (String allergen : AllergyTerms.getAllergySubKeys(kind)) {
                assertFalse(kind, allergen.isEmpty());
                assertTrue(allergen, codes.add(AllergyTerms.getAllergyCodeOf(kind, allergen)));
            }
        }
        assertEquals(21, codes.size());
        assertEquals(6, AllergyTerms.getAllergySubKeys("药物过敏原").length);
        assertEquals("1.1", AllergyTerms.getAllergyCodeOf("药物过敏原", "青霉素类抗生素"));
        assertEquals("2.9", AllergyTerms.getAllergyCodeOf("食物过敏原", "其他食物过敏原"));
        assertEquals("3.4", AllergyTerms.getAllergyCodeOf("环境过敏原", "其他环境过敏原"));
    }
}
