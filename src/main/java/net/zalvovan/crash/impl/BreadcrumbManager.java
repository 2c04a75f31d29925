package net.zalvovan.crash.impl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The latest events before a crash, oldest dropped past MAX_BREADCRUMBS. One shared instance.
 */
class BreadcrumbManager {
   private static final int MAX_BREADCRUMBS = 32;
   private static final BreadcrumbManager INSTANCE = new BreadcrumbManager();
   private final ArrayDeque<Breadcrumb> breadcrumbs = new ArrayDeque<Breadcrumb>();

   /**
    * One recorded event and its kind.
    */
   static final class Breadcrumb {
      final Object data;
      final BreadcrumbType type;

      Breadcrumb(final Object data, final BreadcrumbType type) {
         this.data = data;
         this.type = type;
      }
   }

   public static BreadcrumbManager getInstance() {
      return INSTANCE;
   }

   public synchronized void addBreadcrumb(final Object data, final BreadcrumbType type) {
      breadcrumbs.addLast(new Breadcrumb(data, type));
      if (breadcrumbs.size() > MAX_BREADCRUMBS) {
         breadcrumbs.removeFirst();
      }
   }

   /**
    * A copy, oldest first.
    */
   public synchronized List<Breadcrumb> getBreadcrumbs() {
      return new ArrayList<Breadcrumb>(breadcrumbs);
   }
}
