/*
 * Checks the range finders that pick the text to complete in type, method and message labels, and
 * the candidate provider's per-type cache. Each finder takes a label text and a caret index.
 * findText gives the text from the range start to the caret, findTextToEnd gives the whole token,
 * and the range methods give begin and end indices with a kind. The provider builds each kind's
 * list once and filters the cached list on every call.
 */
package app.diagram;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ContentAssistTest {

    private final RangeFinderFactory factory = RangeFinderFactory.getInstance();

    private static void assertRange(Range r, int begin, int end, RangeType type) {
        assertNotNull(r);
        assertEquals(begin, r.getBegin(), "begin");
        assertEquals(end, r.getEnd(), "end");
        assertEquals(type, r.getType());
    }

    @Test
    void typeRangeIsTheTypeAfterTheColonWithoutMultiplicityOrGenerics() {
        RangeFinder f = factory.createTypeFinder();
        // caret inside "Integer": text up to the caret, or the whole type without "[1]"
        assertEquals("Int", f.findText("x:Integer[1]", 5));
        assertEquals("Integer", f.findTextToEnd("x:Integer[1]", 5));
        assertRange(f.findRange("x:Integer[1]", 5), 2, 5, RangeType.CADT_PARAMETER);
        // Index 11 is the closing ']' of the multiplicity, so there is nothing to complete.
        assertFalse(f.hasRange("x:Integer[1]", 11), "multiplicity is no type");
        assertFalse(f.hasRange("noType", 3));
        // generics: the outer name, then each parameter on its own
        String t = "m:List<A,Bc>[*]";
        // Indices: "List" is 2..6, '<' 6, "A" 7, ',' 8, "Bc" 9..11, '>' 11, so caret 10 ends its
        // range at 11 and not at the comma.
        assertEquals("List", f.findTextToEnd(t, 4));
        assertEquals("A", f.findTextToEnd(t, 7));
        assertRange(f.findRangeToEnd(t, 10), 9, 11, RangeType.CADT_PARAMETER);
        // Caret 6 sits on the 'K' right after "Map<".
        assertEquals("K", f.findTextToEnd("m:Map<K,List<V>>", 6), "nested: the first outer parameter");
    }

    @Test
    void methodRangeSplitsArgumentsReturnTypeAndConstraint() {
        RangeFinder f = factory.createMethodFinder();
        String m = "op(a:int,b:List<String>):Map<K,V>{query}";
        // "int" spans 5..8 after "a:" at 3..5; with the caret at 6, findText stops at the caret
        // and returns only "i".
        assertRange(f.findRangeToEnd(m, 6), 5, 8, RangeType.CADT_PARAMETER);
        assertEquals("i", f.findText(m, 6));
        // The argument type's generic name and its parameter are separate tokens: "List" at
        // 11..15, "String" at 16..22.
        assertEquals("List", f.findTextToEnd(m, 13));
        assertEquals("String", f.findTextToEnd(m, 17));
        // The return type "Map" at 25..28 follows the ':' at 24 after ')', so it is CADT_RETURN,
        // while its parameter "V" at 31 is a plain parameter.
        assertRange(f.findRangeToEnd(m, 27), 25, 28, RangeType.CADT_RETURN);
        assertRange(f.findRangeToEnd(m, 31), 31, 32, RangeType.CADT_PARAMETER);
        // Index 36 lies inside the braces at 33..39.
        assertFalse(f.hasRange(m, 36), "no range inside the constraint");
        // The comma inside "Map<K,V>" must not end the first argument; caret 17 falls in "int" at
        // 16..19.
        assertRange(f.findRangeToEnd("op(a:Map<K,V>,b:int)", 17), 16, 19, RangeType.CADT_PARAMETER);
        // Index 8 is the closing brace; the ':' at 6 sits inside the braces.
        assertFalse(f.hasRange("op(){a:b}", 8), "a ':' inside the constraint is no return type");
        assertFalse(f.hasRange("op(a:int)", 1), "no range in the name");
        assertFalse(f.hasRange("noParens", 2));
    }

    @Test
    void messageRangeRunsFromTheStart() {
        RangeFinder f = factory.createMessageFinder();
        assertEquals("hello", f.findText("hello world", 5));
        // A message range always begins at 0 and, to the end, covers the whole text, here 11
        // characters.
        assertRange(f.findRangeToEnd("hello world", 5), 0, 11, RangeType.CADT_MESSAGE);
        assertFalse(f.hasRange(null, 0));
    }

    @Test
    void candidatesAreCachedPerRangeTypeUntilCleared() {
        // Records each call to createCandidates, so the asserts count cache misses.
        List<RangeType> created = new ArrayList<>();
        CandidateProvider p = new AbstractCandidateProvider() {
            @Override
            protected List<Candidate> createCandidates(RangeType type) {
                created.add(type);
                return List.of(new Candidate("String", type.name()), new Candidate("Integer", type.name()));
            }

            @Override
            protected List<Candidate> filterCandidates(String text, List<Candidate> list) {
                return list.stream().filter(c -> c.getName().startsWith(text)).collect(Collectors.toList());
            }
        };
        // The first call for CADT_RETURN creates both candidates, and the prefix "S" keeps only
        // "String".
        assertEquals(List.of(new Candidate("String", "CADT_RETURN")), p.getCandidates(RangeType.CADT_RETURN, "S"));
        // An empty prefix still sees both candidates, so filtering must not shrink the cached
        // list.
        assertEquals(2, p.getCandidates(RangeType.CADT_RETURN, "").size(), "the filter leaves the cache whole");
        p.getCandidates(RangeType.CADT_PARAMETER, "I");
        assertEquals(List.of(RangeType.CADT_RETURN, RangeType.CADT_PARAMETER), created);

        p.clearCandidates(RangeType.CADT_RETURN);
        p.getCandidates(RangeType.CADT_PARAMETER, "");
        p.getCandidates(RangeType.CADT_RETURN, "");
        // After clearing CADT_RETURN, CADT_PARAMETER still hits the cache and only CADT_RETURN is
        // built again: 2 + 1 = 3.
        assertEquals(3, created.size(), "only the cleared type is created again");
        p.clearAll();
        p.getCandidates(RangeType.CADT_PARAMETER, "");
        p.getCandidates(RangeType.CADT_RETURN, "");
        // clearAll empties both entries, so both are built again: 3 + 2 = 5.
        assertEquals(5, created.size());
    }
}
