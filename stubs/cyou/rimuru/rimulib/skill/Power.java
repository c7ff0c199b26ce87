// Stand-in for the skill library's Power: a skill value's range and default.
package cyou.rimuru.rimulib.skill;

public record Power(float min, float max, float initial) {
}
