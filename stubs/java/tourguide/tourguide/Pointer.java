/* Stand-in for the TourGuide library's Pointer (the marker over the target): kept as a setting
 * only; the tooltip view marks the target. */
package tourguide.tourguide;

public class Pointer {
}
