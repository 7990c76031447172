package com.google.firebase.database.f;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds an optional start and end path and a stored snapshot, and merges the stored snapshot into
 * another snapshot only within that range.
 */
public class RangeMerge {
  private final com.google.firebase.database.d.r exclusiveStart;
  private final com.google.firebase.database.d.r inclusiveEnd;
  private final t snap;

  /**
   * A null a() or b() leaves that side of the range open.
   */
  public RangeMerge(com.google.firebase.database.c.r optQueryParams) {
    List<String> start = optQueryParams.a();
    this.exclusiveStart = start != null ? new com.google.firebase.database.d.r(start) : null;
    List<String> end = optQueryParams.b();
    this.inclusiveEnd = end != null ? new com.google.firebase.database.d.r(end) : null;
    this.snap = u.a(optQueryParams.c());
  }

  private t a(com.google.firebase.database.d.r relativePath, t original, t existing) {
    int startCmp;
    com.google.firebase.database.d.r startPath = this.exclusiveStart;
    if (startPath == null) {
      // Without a start, every path counts as after it.
      startCmp = 1;
    } else {
      startCmp = relativePath.compareTo(startPath);
    }
    com.google.firebase.database.d.r endPath = this.inclusiveEnd;
    // Without an end, every path counts as before it. With neither bound, the walk returns
    // `existing` at the first call.
    int endCmp = endPath == null ? -1 : relativePath.compareTo(endPath);
    boolean relatesToEnd = false;
    boolean relatesToStart = this.exclusiveStart != null && relativePath.g(this.exclusiveStart);
    if (this.inclusiveEnd != null && relativePath.g(this.inclusiveEnd)) {
      relatesToEnd = true;
    }
    // Strictly inside the range and unrelated to the end path, so the stored value wins whole.
    if (startCmp > 0 && endCmp < 0 && !relatesToEnd) {
      return existing;
    }
    if (startCmp > 0 && relatesToEnd && existing.d()) {
      return existing;
    }
    // The end is inclusive, so the path equal to it keeps the original side.
    if (startCmp > 0 && endCmp == 0) {
      if (original.d()) {
        return k.g();
      }
      return original;
    } else if (!relatesToStart && !relatesToEnd) {
      return original;
    } else {
      // Both sides are walked by the union of their child names, so children present on only one
      // side are still visited.
      Set<c_2> existingKeys = new HashSet<>();
      for (r child : original) {
        existingKeys.add(child.c());
      }
      for (r child2 : existing) {
        existingKeys.add(child2.c());
      }
      // The extra slot leaves room for the name appended below.
      List<c_2> names = new ArrayList<>(existingKeys.size() + 1);
      names.addAll(existingKeys);
      if (!existing.b().isEmpty() || !original.b().isEmpty()) {
        names.add(c_2.i());
      }
      t result = original;
      for (c_2 name : names) {
        t newChild = a(relativePath.d(name), original.a(name), existing.a(name));
        t oldChild = original.a(name);
        // Children are replaced only when the returned reference differs, so untouched subtrees
        // keep their identity.
        if (newChild != oldChild) {
          result = result.a(name, newChild);
        }
      }
      return result;
    }
  }

  /**
   * Starts the recursive merge at the path returned by h(), with the stored snapshot as the
   * `existing` side.
   */
  public t a(t snapshot) {
    return a(com.google.firebase.database.d.r.h(), snapshot, this.snap);
  }

  @Override
  public String toString() {
    return "RangeMerge{optExclusiveStart=" + this.exclusiveStart + ", optInclusiveEnd=" + this.inclusiveEnd + ", snap=" + this.snap + '}';
  }
}
