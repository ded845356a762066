/*
 * Holds an immutable pair of placements for the volume panel, one for the collapsed state and one
 * for the expanded state. STACKED puts both at PANEL, and Planner returns it whenever it cannot or
 * should not compute anything else. Two plans are equal when both spots are the same references,
 * and hashCode combines the spots' own hash codes.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

public final class Plan {
   private final Spot collapsed;
   private final Spot expanded;
   public static final Plan STACKED = new Plan(Spot.PANEL, Spot.PANEL);

   public Plan(Spot collapsed, Spot expanded) {
      super();
      this.collapsed = collapsed;
      this.expanded = expanded;
   }

   public final Spot getCollapsed() {
      return this.collapsed;
   }

   public final Spot getExpanded() {
      return this.expanded;
   }

   /**
    * Returns the spot for the state being laid out: expanded when the flag is true, collapsed
    * otherwise.
    */
   public final Spot spot(boolean isExpanded) {
      return isExpanded ? this.expanded : this.collapsed;
   }

   @Override
   public String toString() {
      return "Plan(collapsed=" + this.collapsed + ", expanded=" + this.expanded + ')';
   }

   @Override
   public int hashCode() {
      int result = this.collapsed.hashCode();
      result = result * 31 + this.expanded.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Plan)) {
         return false;
      } else {
         Plan plan = (Plan)other;
         return this.collapsed == plan.collapsed && this.expanded == plan.expanded;
      }
   }
}
