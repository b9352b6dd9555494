/* Stand-in for the TourGuide library's Overlay (the dimmed layer around the target): kept as a
 * setting only; nothing is dimmed. */
package tourguide.tourguide;

public class Overlay {
}
