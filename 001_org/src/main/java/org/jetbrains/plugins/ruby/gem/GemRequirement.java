/*
 * Models a version requirement on one gem as a sorted array of GemDependency constraints, all of
 * which a gem must meet. Each constraint can be turned into one or two version intervals. The
 * private Interval class intersects and compares those intervals to decide whether the requirement
 * can be satisfied at all and whether one single-constraint requirement fits inside another.
 * Requirements round-trip through a JDOM "requirement" element and can also be built from string
 * literals in Ruby PSI. The constructor's normalized dependency order is what compareTo, equals
 * and hashCode rely on.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.util.Comparing;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public class GemRequirement implements Comparable {

    /**
     * A version range whose string bounds are ordered by VersionComparatorUtil, each bound flagged
     * as inclusive or exclusive.
     */
    private static class Interval {
        /**
         * The widest range used here, from "0" inclusive up to the exclusive maxVersion sentinel;
         * every satisfiability search starts from it.
         */
        public static final Interval UNIVERSUM = new Interval("0", true, maxVersion, false);

        private String myLowerVersion;
        private boolean myLowerInclusive;
        private String myUpperVersion;
        private boolean myUpperInclusive;

        Interval(String lowerVersion, boolean lowerInclusive, String upperVersion, boolean upperInclusive) {
            myLowerVersion = lowerVersion;
            myLowerInclusive = lowerInclusive;
            myUpperVersion = upperVersion;
            myUpperInclusive = upperInclusive;
        }

        /**
         * Empty when lower exceeds upper, or when the bounds are equal and either side is
         * exclusive; for example [1.5, 1.5) is empty but [1.5, 1.5] holds one version.
         */
        boolean isEmpty() {
            int compare = VersionComparatorUtil.compare(myLowerVersion, myUpperVersion);
            if (compare > 0 || (compare == 0 && (!myLowerInclusive || !myUpperInclusive))) {
                return true;
            }
            return false;
        }

        /**
         * Keeps the tighter bound on each side; the helpers then take each bound's inclusiveness
         * from whichever interval supplied it.
         */
        Interval intersect(Interval another) {
            String maxLowerVersion = VersionComparatorUtil.max(myLowerVersion, another.myLowerVersion);
            String minUpperVersion = VersionComparatorUtil.min(myUpperVersion, another.myUpperVersion);
            return new Interval(maxLowerVersion,
                    lowerInclusiveAfter(another, maxLowerVersion),
                    minUpperVersion,
                    upperInclusiveAfter(another, minUpperVersion));
        }

        private boolean upperInclusiveAfter(Interval another, String minUpperVersion) {
            // Bounds are matched by plain string equality here, while min and max above use
            // version comparison. When the strings are equal, the result is inclusive only if both
            // sides are, so [0, 1.5] ∩ [0, 1.5) gives an exclusive 1.5.
            if (!myUpperVersion.equals(another.myUpperVersion)) {
                return myUpperVersion.equals(minUpperVersion) ? myUpperInclusive : another.myUpperInclusive;
            } else {
                return myUpperInclusive && another.myUpperInclusive;
            }
        }

        private boolean lowerInclusiveAfter(Interval another, String maxLowerVersion) {
            if (!myLowerVersion.equals(another.myLowerVersion)) {
                return myLowerVersion.equals(maxLowerVersion) ? myLowerInclusive : another.myLowerInclusive;
            } else {
                return myLowerInclusive && another.myLowerInclusive;
            }
        }

        /**
         * True when this interval lies within the argument. A bound is compared strictly only when
         * the argument's bound is exclusive and this one is inclusive, so [1.2, 1.2] sits inside
         * [1.0, max) because 1.2 >= 1.0 and 1.2 < max.
         */
        public boolean isContained(Interval interval) {
            return (interval.myLowerInclusive || interval.myLowerInclusive == myLowerInclusive ? VersionComparatorUtil.compare(myLowerVersion, interval.myLowerVersion) >= 0 : VersionComparatorUtil.compare(myLowerVersion, interval.myLowerVersion) > 0) &&
                    (interval.myUpperInclusive || interval.myUpperInclusive == myUpperInclusive ? VersionComparatorUtil.compare(myUpperVersion, interval.myUpperVersion) <= 0 : VersionComparatorUtil.compare(myUpperVersion, interval.myUpperVersion) < 0);
        }
    }

    /**
     * Integer.MAX_VALUE as a string, used as the open upper end of unbounded ranges.
     */
    private static final String maxVersion = Integer.valueOf(Integer.MAX_VALUE).toString();
    private final String myGemName;
    private final GemDependency[] myDependencies;
    public static final String REQUIREMENT = "requirement";

    private GemRequirement(@NotNull String gemName, @Nullable String[] gemPlatform, @Nullable GemDependency... dependencies) {
        myGemName = gemName;
        // With no dependencies given, the requirement accepts any version; only in that case is
        // gemPlatform used, to build the default dependency.
        myDependencies = dependencies == null || dependencies.length <= 0 ? new GemDependency[]{GemDependency.any(gemName, gemPlatform)} : sortedCopy(dependencies);
        // Java's object sort is stable, so this orders by raw version string and then by bound,
        // with the natural order from sortedCopy breaking any remaining ties.
        Arrays.sort(myDependencies, new Comparator<GemDependency>() {
            @Override
            public int compare(GemDependency o1, GemDependency o2) {
                int i = o1.getVersion().compareTo(o2.getVersion());
                if (i != 0) return i;
                return o1.getBound().compareTo(o2.getBound());
            }
        });
    }

    /**
     * Sorts a clone so the caller's array is left untouched.
     */
    private static GemDependency[] sortedCopy(GemDependency[] dependencies) {
        GemDependency[] result = dependencies.clone();
        Arrays.sort(result);
        return result;
    }

    @Nullable
    public static GemRequirement asRequirement(@Nullable GemDependency dependency) {
        return dependency != null ? new GemRequirement(dependency.getName(), null, dependency) : null;
    }

    /**
     * Asks whether some version exists that meets every constraint together.
     */
    public boolean canBeSatisfied() {
        return isSatisfiableFrom(Interval.UNIVERSUM, 0);
    }

    public String getName() {
        return myGemName;
    }

    /**
     * Returns the first non-null URL in sorted dependency order; isFromPath and getPlatforms scan
     * the same way.
     */
    @Nullable
    public String getUrl() {
        for (GemDependency dependency : myDependencies) {
            final String url = dependency.getUrl();
            if (url != null) {
                return url;
            }
        }

        return null;
    }

    public boolean isFromPath() {
        for (GemDependency dependency : myDependencies) {
            final boolean fromPath = dependency.isFromPath();
            if (fromPath) {
                return fromPath;
            }
        }

        return false;
    }

    @Nullable
    public String[] getPlatforms() {

        for (GemDependency dependency : myDependencies) {
            final String[] platforms = dependency.getPlatforms();
            if (platforms != null) {
                return platforms;
            }
        }

        return null;
    }

    public GemDependency getDependency(int index) {
        return myDependencies[index];
    }

    /**
     * Intersects each constraint into the running interval from the given index. A NOT_EQUAL
     * constraint yields two intervals, so the search branches and each branch handles the
     * remaining constraints. For example, "= 1.5" with "!= 1.5" gives [1.5, 1.5) and (1.5, 1.5],
     * both empty, so the result is false. Each two-interval constraint doubles the number of
     * branches.
     */
    private boolean isSatisfiableFrom(Interval interval, int index) {
        for (int i = index; i < myDependencies.length; i++) {
            Interval[] intervals = toIntervals(myDependencies[i]);
            if (intervals.length == 1) {
                interval = interval.intersect(intervals[0]);
            } else {
                // a dependency split into two intervals: satisfiable if either branch is
                return isSatisfiableFrom(interval.intersect(intervals[0]), i + 1) || isSatisfiableFrom(interval.intersect(intervals[1]), i + 1);
            }
        }
        return !interval.isEmpty();
    }

    /**
     * Passes when the gem has the same name (null-tolerant comparison) and passes every
     * dependency's own check.
     */
    public boolean isSatisfied(@Nullable GemInfo gem) {
        if (gem == null)
            return false;

        if (!Comparing.strEqual(myGemName, gem.getName()))
            return false;

        for (GemDependency dependency : myDependencies) {
            if (!dependency.isSatisfied(gem))
                return false;
        }

        return true;
    }

    public int size() {
        return myDependencies.length;
    }

    /**
     * Maps a bound to intervals, using "0" as the lowest version and maxVersion as the open top.
     */
    private static Interval[] toIntervals(GemDependency dependency) {
        String version = dependency.getVersion();
        GemDependency.Bound bound = dependency.getBound();
        switch (bound) {
            case EQUAL:
                return new Interval[]{new Interval(version, true, version, true)};
            case GREATER_OR_EQUAL:
                return new Interval[]{new Interval(version, true, maxVersion, false)};
            case GREATER:
                return new Interval[]{new Interval(version, false, maxVersion, false)};
            case LESS:
                return new Interval[]{new Interval("0", true, version, false)};
            case LESS_OR_EQUAL:
                return new Interval[]{new Interval("0", true, version, true)};
            case NOT_EQUAL:
                // "Not equal" becomes the two ranges on either side of the version, both excluding
                // it.
                return new Interval[]{new Interval("0", true, version, false), new Interval(version, false, maxVersion, false)};
            case LATEST_IN_BRANCH:
                // Covers the version inclusive up to GemDependency.bump of it, exclusive.
                return new Interval[]{new Interval(version, true, GemDependency.bump(version), false)};
        }
        throw new IllegalArgumentException("unknown bound");
    }

    /**
     * Writes one child element per dependency, in sorted order, for create to read back.
     */
    public Element getState() {
        Element e = new Element(REQUIREMENT);
        for (GemDependency dependency : myDependencies) {
            e.addContent(dependency.getState());
        }
        return e;
    }

    @NotNull
    public static GemRequirement create(Element element) {
        // Parses each "dependency" child with GemDependency.create, preserving document order
        // before the constructor re-sorts.
        List dependencyElements = element.getChildren("dependency");
        GemDependency[] dependencies = (GemDependency[]) ContainerUtil.map2Array(dependencyElements, new GemDependency[dependencyElements.size()], new Function<Element, GemDependency>() {
            @Override
            public GemDependency fun(Element element) {
                return GemDependency.create(element);
            }
        });
        // The gem name comes from the first dependency, so an element without "dependency"
        // children throws here.
        return new GemRequirement(dependencies[0].getName(), null, dependencies);
    }

    @NotNull
    public static GemRequirement asRequirement(GemInfo gem, boolean any) {
        // Wraps either an any-version or an exact-version dependency; the assert documents that
        // the wrapped call never yields null here.
        GemRequirement asRequirement = GemRequirement.asRequirement(any ? GemDependency.any(gem.getName()) : GemDependency.exact(gem));
        assert asRequirement != null;
        return asRequirement;
    }

    /**
     * One dependency uses its own description. Several produce "name(op v,op v2)" with the
     * operator left out for exact ones, for example "rails(>= 3.0,< 4.0)".
     */
    @NotNull
    public String getDescription() {
        if (myDependencies.length == 1) {
            return myDependencies[0].getDescription();
        } else {
            final StringBuilder sb = new StringBuilder(myGemName);
            sb.append("(");

            for (GemDependency gemDependency : myDependencies) {
                if (!gemDependency.isExact()) {
                    String operator = gemDependency.getBound().getOperator();
                    sb.append(operator).append(" ");
                }
                sb.append(gemDependency.getVersion());
                // Uses reference identity to detect the last element so that no trailing comma is
                // written.
                if (gemDependency != myDependencies[myDependencies.length - 1]) {
                    sb.append(",");
                }
            }
            sb.append(")");
            return sb.toString();
        }
    }

    public GemDependency[] getDependencies() {
        // Returns a copy so callers cannot reorder the internal array that compareTo and equals
        // depend on.
        return myDependencies.clone();
    }

    /**
     * Keeps only string-literal arguments, strips their quotes and skips any that
     * GemDependency.create rejects. The set drops equal duplicates; if nothing survives, the
     * constructor falls back to an any-version dependency using these platforms.
     */
    public static GemRequirement buildRequirement(String gemName, List<RPsiElement> versions, String[] gemPlatforms) {
        final Set<GemDependency> dependencies = new HashSet<GemDependency>();
        for (RPsiElement el : versions) {
            if (!(el instanceof RStringLiteral)) continue;
            GemDependency dependency = GemDependency.create(gemName, TextUtil.removeQuoting(el.getText()), null, null, false, null, true, false, gemPlatforms);
            if (dependency != null) {
                dependencies.add(dependency);
            }
        }
        return new GemRequirement(gemName, gemPlatforms, dependencies.toArray(new GemDependency[dependencies.size()]));
    }

    /**
     * True when this requirement is at least as narrow as g2. Only same-named requirements with
     * exactly one dependency each are compared; any other shape returns false.
     */
    public boolean canEat(GemRequirement g2) {
        if (!getName().equals(g2.getName())) return false;

        if (getDependencies().length > 1 || g2.getDependencies().length > 1) return false;

        GemDependency d1 = getDependency(0);
        GemDependency d2 = g2.getDependency(0);

        // An any-version g2 accepts everything, so no interval check is needed.
        if (d2.isAny()) {
            return true;
        }
        Interval[] i1 = toIntervals(d1);
        Interval[] i2 = toIntervals(d2);

        // A NOT_EQUAL on either side produces two intervals and is never treated as contained.
        if (i1.length == 1 && i2.length == 1) {
            return i1[0].isContained(i2[0]);
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        final GemRequirement r2 = (GemRequirement) o;
        GemRequirement r1 = this;

        int dif = r1.getName().compareTo(r2.getName());
        if (dif != 0) return dif;
        final GemDependency[] d1 = r1.getDependencies();
        final GemDependency[] d2 = r2.getDependencies();

        dif = d1.length - d2.length;
        if (dif != 0) {
            return dif;
        }

        for (int i = 0; i < d1.length; i++) {
            dif = d1[i].compareTo(d2[i]);
            if (dif != 0) return dif;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "GemRequirement{" +
                "myGemName='" + myGemName + '\'' +
                ", myDependencies=" + (myDependencies == null ? null : Arrays.asList(myDependencies)) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GemRequirement that = (GemRequirement) o;

        // The array comparison is order-sensitive, so this relies on the constructor's sort to
        // line up equal dependency lists.
        if (!Arrays.equals(myDependencies, that.myDependencies)) return false;
        if (myGemName != null ? !myGemName.equals(that.myGemName) : that.myGemName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the name and dependency hashes in the same terms that equals compares.
        int result = myGemName != null ? myGemName.hashCode() : 0;
        result = 31 * result + (myDependencies != null ? Arrays.hashCode(myDependencies) : 0);
        return result;
    }
}
