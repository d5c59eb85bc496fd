/*
 * Holds a game's rules and content, read once from a single JSON document by parse, and derives
 * everything else from them. This covers item bonuses and costs, levels from xp, archetypes scaled
 * by level, gear, alignment and research, power scores, random encounters and loot. The class has
 * no var state. Its randomness comes only from the Random passed in, so a given seed repeats the
 * same encounter or loot. MainActivity builds a hero by chaining atLevel, outfit and research,
 * then applies align to the whole party. power then drives encounter's budget. Lookups by id use
 * first, which throws NoSuchElementException when nothing matches.
 */
package lol.vidya.hello

import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * The slot's enum name with every letter lowered, unlike capitalized in parse, which changes only
 * the first letter.
 */
val Slot.key: String
    get() = name.lowercase()

/** The rules of a game: recruiting, drops, crafting, base building, progression and encounters, plus its content. */
class Game(
    val recruiting: Recruiting,
    val drops: Drops,
    val crafting: Crafting,
    val base: BaseRules,
    val progression: Progression,
    val encounters: Rules,
    val factions: List<Faction>,
    val heroes: List<Archetype>,
    val creeps: List<Archetype>,
    val groups: List<Group>,
    val items: List<Item>,
    val supplies: List<Supply>,
    val first: Encounter,
) {
    /** The hero with this [id]. */
    fun hero(id: String): Archetype = heroes.first { it.id == id }

    /** The creep with this [id]. */
    fun creep(id: String): Archetype = creeps.first { it.id == id }

    /** The faction the hero [heroId] belongs to. */
    fun faction(heroId: String): Faction = factions.first { heroId in it.heroes }

    /** The heroes a run with [faction] starts with. */
    fun starters(faction: Faction): List<String> = faction.heroes.take(recruiting.start)

    // recruiting.gold is a percent of xp, rounded down: gold 50 with xp 130 gives 6500 / 100 = 65.
    fun gold(xp: Int): Int = recruiting.gold * xp / 100

    // Splits xp evenly and rounds down; a count of zero or less counts as 1, so 100 xp over 3
    // gives 33 and over 0 gives 100.
    fun share(xp: Int, count: Int): Int = xp / maxOf(1, count)

    // Like hero, creep and group, this throws when no entry has the id.
    fun item(id: String): Item = items.first { it.id == id }

    fun supply(id: String): Supply = supplies.first { it.id == id }

    fun group(id: String): Group = groups.first { it.id == id }

    /** The stats an owned item adds at its level. */
    fun bonus(owned: Owned): Stats {
        val item = item(owned.id)
        // Level 1 gets only the base bonus. Each level above adds growth in hundredths: growth hp
        // 250 at level 3 adds 250 * 2 / 100 = 5 hp.
        val steps = owned.level - 1
        val b = item.bonus
        val g = item.growth
        return Stats(
            g.hp * steps / 100 + b.hp,
            g.strength * steps / 100 + b.strength,
            g.magic * steps / 100 + b.magic,
            g.defense * steps / 100 + b.defense,
            g.speed * steps / 100 + b.speed,
        )
    }

    fun salvageYield(owned: Owned): Map<String, Int> {
        // One scrap, plus one for every full crafting.salvage levels: with salvage 5, level 7
        // yields 7 / 5 + 1 = 2. A rare item yields the same count of essence as well.
        val amount = owned.level / crafting.salvage + 1
        return if (item(owned.id).rare) mapOf("scrap" to amount, "essence" to amount) else mapOf("scrap" to amount)
    }

    /** A cost entry without its "stronghold" key, with "resource" standing for the faction's own resource. */
    fun baseCost(faction: Faction, entry: Map<String, Int>): Map<String, Int> =
        entry.filterKeys { it != "stronghold" }
            .mapKeys { (k, _) -> if (k == "resource") faction.base.resourceId else k }

    // Building levels are 1-based, so level 1 reads buildings[0]; a level past the list's end
    // throws.
    fun buildCost(faction: Faction, level: Int): Map<String, Int> = baseCost(faction, base.buildings[level - 1])

    // Stronghold costs are indexed from level 2, so level 2 reads strongholds[0]; level 1 would
    // index -1 and throw.
    fun fortifyCost(faction: Faction, level: Int): Map<String, Int> = baseCost(faction, base.strongholds[level - 2])

    // The three amounts follow crafting's scrap, essence and gold rates. Level 4 with upgradeScrap
    // 3 and upgradeGold 10 costs 4 / 3 + 1 = 2 scrap and 40 gold. Essence is charged only for rare
    // items.
    fun upgradeCost(owned: Owned): Cost = Cost(
        owned.level / crafting.upgradeScrap + 1,
        if (item(owned.id).rare) owned.level / crafting.upgradeEssence + 1 else 0,
        owned.level * crafting.upgradeGold,
    )

    /** [a] with the summed bonuses of its [gear]. */
    fun outfit(a: Archetype, gear: List<Owned>): Archetype {
        // Adds up every item's bonus, starting from Stats(); an empty gear list folds to Stats()
        // itself.
        val b = gear.map(::bonus).fold(Stats()) { s, x ->
            Stats(s.hp + x.hp, s.strength + x.strength, s.magic + x.magic, s.defense + x.defense, s.speed + x.speed)
        }
        // copy keeps the abilities, ward, boosts and every other field; only the five stats gain
        // the summed bonus.
        return a.copy(
            hp = a.hp + b.hp,
            speed = a.speed + b.speed,
            strength = a.strength + b.strength,
            magic = a.magic + b.magic,
            defense = a.defense + b.defense,
        )
    }

    /** The items and supplies dropped by a fight against [group]: a rare per elite, one for a boss, and random drops. */
    fun loot(group: Group, level: Int, elites: Int, boss: Boolean, random: Random): Loot {
        // The list must be non-empty: random.int(0) takes a remainder by zero and throws
        // ArithmeticException.
        fun pick(list: List<String>): String = list[random.int(list.size)]

        // The group's drop table is split by rarity. A group with elites or a high-level boss
        // therefore needs at least one rare item, and common drops need at least one common.
        val rares = group.items.filter { item(it).rare }
        val commons = group.items.filter { !item(it).rare }
        val found = mutableListOf<Owned>()
        // Each elite in the fight guarantees one rare at the fight's level.
        for (i in 0 until elites) {
            found.add(Owned(pick(rares), level))
        }
        // A boss drops a rare once the level has reached the elite threshold, and a common before
        // that.
        if (boss) {
            found.add(Owned(pick(if (level >= encounters.elite.level) rares else commons), level))
        }
        // random.int(100) lies in 0..99, so drops.common is a percent chance: 30 drops 30% of the
        // time, 0 never and 100 always. The random draws come in a fixed order (elites, boss,
        // common roll, supply roll), which lets the same seed repeat the same loot.
        if (random.int(100) < drops.common) {
            found.add(Owned(pick(commons), level))
        }
        // The supply comes from the whole supply list, not from the group, and uses its own
        // percent roll.
        val supplies = if (random.int(100) < drops.supply) listOf(pick(this.supplies.map { it.id })) else emptyList()
        return Loot(found, supplies)
    }

    /** The xp needed to reach [level]. */
    fun threshold(level: Int): Int = progression.curve * (level - 1) * (level - 1)

    /** The level reached with [xp], up to the cap. */
    fun level(xp: Int): Int {
        var level = 1
        // Climbs while the next level's threshold is covered. With curve 100, level 2 needs 100
        // and level 3 needs 400, so 450 xp gives level 3. progression.cap stops the climb even
        // with more xp.
        while (level < progression.cap && threshold(level + 1) <= xp) level++
        return level
    }

    /** This archetype at [level]: only the abilities it has reached, non-stun effects and stats grown per level. */
    fun atLevel(a: Archetype, level: Int): Archetype {
        // Level 1 means no growth. Every amount below scales with the number of levels above it.
        val steps = level - 1
        // A flat amount added to each non-stun effect: abilityGrowth 150 at level 5 adds 150 * 4 /
        // 100 = 6.
        val bonus = progression.abilityGrowth * steps / 100
        // Abilities whose unlock level is above this level are dropped. Each kept ability is
        // rebuilt with the same fields and only its effect amounts changed.
        val abilities = a.abilities.filter { it.level <= level }.map { ability ->
            Ability(
                ability.id, ability.name, ability.text, ability.target, ability.cooldown, ability.level,
                ability.effects.map { effect ->
                    if (effect.kind == Kind.Stun) effect
                    else Effect(effect.kind, effect.amount + bonus, effect.scale, effect.toSelf, effect.percent)
                },
            )
        }
        val g = a.growth
        // A stat without a growth rate, or an archetype without growth, keeps its base value.
        fun grow(base: Int, rate: Int?): Int = (rate ?: 0) * steps / 100 + base
        // A fresh Archetype is built, so any field not passed here takes its constructor default.
        // Callers therefore apply atLevel before outfit and research. xp grows by xpGrowth percent
        // per level: xp 40 with xpGrowth 10 at level 3 gives 40 + 40 * 10 * 2 / 100 = 48.
        return Archetype(
            a.id, a.name,
            grow(a.hp, g?.hp),
            grow(a.speed, g?.speed),
            grow(a.strength, g?.strength),
            grow(a.magic, g?.magic),
            grow(a.defense, g?.defense),
            a.xp + a.xp * progression.xpGrowth * steps / 100, g, abilities, a.role,
            a.elite, a.unlock,
        )
    }

    /** How strong [a] is, weighing its stats, best damage and support, stuns and tech bonuses. */
    fun power(a: Archetype): Int {
        // Every weight multiplies a raw stat or amount; the sum is later scaled by techPower.
        val w = encounters.power
        // The largest amount among effects of these kinds, area abilities scaled by the area weight.
        fun best(kinds: List<Kind>): Int = a.abilities.flatMap { ability ->
            ability.effects.filter { it.kind in kinds }.map {
                // Single-target and self abilities count at full value; abilities hitting all
                // enemies or all allies count at w.area percent. With area 150, an amount of 20
                // scores 30.
                a.amount(it) * (if (ability.target != Target.AllEnemies && ability.target != Target.AllAllies) 100 else w.area) / 100
            }
        }.maxOrNull() ?: 0

        // Each stun ability counts 100, or w.area if it hits all enemies, and the total is divided
        // by 100 with rounding down. Two single-target stuns give 2, while one area stun with area
        // 150 gives 1.
        val stuns = a.abilities.filter { ability -> ability.effects.any { it.kind == Kind.Stun } }
            .sumOf { if (it.target == Target.AllEnemies) w.area else 100 } / 100
        // revive is weighted as that percent of hp added to hp, and drain as that percent of best
        // damage added to support. w.unit is a flat amount per unit, so more units raise power
        // even at equal stats. stunBonus + 1 multiplies the stun term.
        val base = w.hp * a.hp + w.damage * best(listOf(Kind.Damage)) +
            w.support * best(listOf(Kind.Heal, Kind.Shield)) +
            w.defense * a.defense + w.speed * a.speed + w.unit +
            w.ward * a.ward + w.regen * a.regen + w.stun * stuns * (a.stunBonus + 1) +
            w.hp * (a.hp * a.revive / 100) +
            w.support * (best(listOf(Kind.Damage)) * a.drain / 100)
        // techPower is a percent boost: 20 makes 1000 base into 1200.
        return (a.techPower + 100) * base / 100
    }

    /** The factions with at least two of these heroes, with how many they have. */
    fun aligned(ids: List<String>): List<Pair<Faction, Int>> =
        factions.map { f -> f to ids.count { it in f.heroes } }.filter { it.second >= 2 }

    /** The party with each hero's faction alignment bonus applied. */
    fun align(party: List<Archetype>): List<Archetype> {
        // Only factions with two or more party members appear, so a lone member of a faction gets
        // no bonus.
        val counts = aligned(party.map { it.id })
        return party.map { h ->
            val pair = counts.firstOrNull { h.id in it.first.heroes }
            // If a hero belonged to more than one aligned faction, only the first in faction order
            // would apply.
            if (pair == null) h else {
                val (f, count) = pair
                val a = f.alignment
                // Two members give one step and three give two; the size of each step comes from
                // the faction's Alignment.
                val steps = count - 1
                when (a.kind) {
                    // Each kind adds the step to what the hero already has, so researched ward and
                    // regen stay.
                    AlignmentKind.Ward -> h.copy(ward = h.ward + a.step(h.hp, steps))
                    // Defense steps from the hero's own defense, while Ward and Regen step from
                    // hp.
                    AlignmentKind.Defense -> h.copy(defense = h.defense + a.step(h.defense, steps))
                    AlignmentKind.Regen -> h.copy(regen = h.regen + a.step(h.hp, steps))
                    // Offense raises strength and magic each from its own current value.
                    AlignmentKind.Offense -> h.copy(
                        strength = h.strength + a.step(h.strength, steps),
                        magic = h.magic + a.step(h.magic, steps),
                    )
                }
            }
        }
    }

    // Tech tiers are 1-based: tier 1 reads base.tech[0].
    fun techCost(faction: Faction, tier: Int): Map<String, Int> = baseCost(faction, base.tech[tier - 1])

    /** The tech with this [id] and the faction that has it. */
    fun tech(id: String): Pair<Tech, Faction> {
        // Factions are searched in order and the first tech with the id wins, so duplicate ids
        // across factions resolve to the earlier faction.
        for (f in factions) {
            val found = f.tech.firstOrNull { it.id == id }
            if (found != null) return Pair(found, f)
        }
        // An unknown id throws IllegalStateException instead of returning null.
        error("no tech $id")
    }

    /** The party with the effects of its factions' researched techs applied. */
    fun research(party: List<Archetype>, researched: List<String>): List<Archetype> = party.map { h ->
        val techs = faction(h.id).tech.filter { it.id in researched }
        // faction(h.id) has already thrown if the hero is in no faction. With nothing researched,
        // the hero comes back unchanged.
        if (techs.isEmpty()) h else {
            // Effects are summed by key across all researched techs: techs giving hp 10 and hp 15
            // yield hp 25.
            val e = mutableMapOf<String, Int>()
            for (t in techs) {
                for ((k, v) in t.effects) {
                    e[k] = (e[k] ?: 0) + v
                }
            }
            // Adds the summed percent of the stat: hp 200 with hp 25 becomes 250.
            fun grow(stat: Int, key: String): Int = (e[key] ?: 0) * stat / 100 + stat
            // hp is grown first because ward and regen below are percents of the grown hp, not the
            // base hp.
            val hp = grow(h.hp, "hp")
            // The boosts, techPower, ward and regen add to the hero's current values. revive,
            // drain and stunBonus are set from the tech sum alone. Regen is at least 1 whenever a
            // regen effect exists: hp 40 with regen 2 gives 80 / 100 = 0, raised to 1.
            h.copy(
                hp = hp,
                strength = grow(h.strength, "strength"),
                magic = grow(h.magic, "magic"),
                defense = grow(h.defense, "defense"),
                speed = grow(h.speed, "speed"),
                boostHeal = h.boostHeal + (e["heal"] ?: 0),
                boostShield = h.boostShield + (e["shield"] ?: 0),
                boostDamage = h.boostDamage + (e["damage"] ?: 0),
                revive = e["revive"] ?: 0,
                drain = e["drain"] ?: 0,
                stunBonus = e["stun"] ?: 0,
                techPower = h.techPower + (e["power"] ?: 0),
                ward = h.ward + (e["ward"] ?: 0) * hp / 100,
                regen = h.regen + (e["regen"]?.let { maxOf(1, hp * it / 100) } ?: 0),
            )
        }
    }

    /** The extra gold from researched techs of the factions these heroes belong to. */
    fun goldBonus(heroes: List<String>, researched: List<String>): Int =
        factions.filter { f -> heroes.any { it in f.heroes } }.sumOf { f ->
            f.tech.filter { it.id in researched }.sumOf { it.effects["gold"] ?: 0 }
        }

    /** One line per active alignment, with its bonus filled into the text. */
    fun alignments(ids: List<String>): List<String> = aligned(ids).map { (f, count) ->
        f.name + " \u00d7" + count + ": " +
            f.alignment.text.replace("{0}", (f.alignment.percent * (count - 1)).toString())
    }

    /** The elite version of [a]. */
    fun elite(a: Archetype): Archetype {
        // Elite hp, strength, magic and xp are percents of the original; defense gains a flat
        // amount; speed stays the same.
        val e = encounters.elite
        // hp 100 with e.hp 150 becomes 150. The elite flag is set to true, and unlock is left at
        // its default.
        return Archetype(
            a.id, "Elite " + a.name, a.hp * e.hp / 100, a.speed,
            a.strength * e.offense / 100, a.magic * e.offense / 100,
            a.defense + e.defense, a.xp * e.xp / 100, a.growth, a.abilities,
            a.role, true,
        )
    }

    /** Picks a group open at [level] and the creeps from it whose total power comes closest to the party's budget. */
    fun encounter(party: List<Archetype>, level: Int, boss: Boolean, random: Random): Built {
        val rules = encounters
        // The target total enemy power is a percent of the party's power; the boss stage uses
        // finalStage instead of difficulty. A party power of 1000 with difficulty 80 gives a
        // budget of 800.
        val budget = party.sumOf { power(it) } * (if (boss) rules.finalStage else rules.difficulty) / 100
        // The ceiling is the budget plus tolerance percent: 800 with tolerance 10 gives 880.
        val ceiling = (rules.tolerance + 100) * budget / 100
        // If no group is open at this level, random.int(0) below throws.
        val open = groups.filter { it.level <= level }
        val group = open[random.int(open.size)]
        // Creeps are scaled to the party's level before their power is measured.
        val base = group.creeps.map { atLevel(creep(it), level) }
        // From the elite level on, every creep appears in the pool twice, once plain and once as
        // an elite.
        val candidates = if (level >= rules.elite.level) base + base.map(::elite) else base
        var best: List<Archetype>? = null
        var bestMiss = 0
        // Each attempt is an independent random fill. The fill whose total lands closest to the
        // budget is kept, and on a tie the earlier one stays, because the comparison is strict.
        for (attempt in 0 until rules.attempts) {
            val picks = mutableListOf<Archetype>()
            var total = 0
            // A fill stops at maxEnemies, when nothing fits under the ceiling, or once the budget
            // is reached. The total can overshoot the budget but never the ceiling.
            while (picks.size < rules.maxEnemies) {
                // Fits are recomputed every pass because total grows, and the same candidate can
                // be picked more than once.
                val fits = candidates.filter { total + power(it) <= ceiling }
                if (fits.isEmpty()) break
                val pick = fits[random.int(fits.size)]
                picks.add(pick)
                total += power(pick)
                if (total >= budget) break
            }
            val miss = abs(budget - total)
            // An empty fill is never kept, even if its miss would be smaller.
            if (picks.isNotEmpty() && (best == null || miss < bestMiss)) {
                best = picks
                bestMiss = miss
            }
        }
        // Nothing fit: fall back to the weakest candidate alone.
        val creeps = best ?: listOf(candidates.minBy { power(it) })
        // The creeps are ordered strongest first. The group's name, not its id, is returned, and
        // callers map it back with a name lookup.
        return Built(group.name, creeps.sortedByDescending { power(it) })
    }

    /** The text of ability [index] with each effect's amount filled in. */
    fun describe(archetype: Archetype, index: Int): String {
        // An index outside the ability list throws.
        val ability = archetype.abilities[index]
        var text = ability.text
        // Placeholder {i} takes effect i's amount: "Deals {0} damage" with amount 12 reads "Deals
        // 12 damage". Placeholders without a matching effect stay as written.
        ability.effects.forEachIndexed { i, effect ->
            text = text.replace("{$i}", archetype.amount(effect).toString())
        }
        return text
    }

    // Parsing helpers, kept private so a Game is only built through parse.
    companion object {
        /**
         * Maps JSON target strings to Target values. "self" maps to Target.Yourself, and any other
         * unknown string makes getValue throw.
         */
        private val targets = mapOf(
            "enemy" to Target.Enemy,
            "allEnemies" to Target.AllEnemies,
            "ally" to Target.Ally,
            "allAllies" to Target.AllAllies,
            "self" to Target.Yourself,
        )

        /** Reads a game from its JSON description. */
        fun parse(json: String): Game {
            // Malformed JSON or a missing required key throws JSONException. Only keys read with
            // opt fall back to defaults.
            val o = JSONObject(json)
            val c = o.getJSONObject("recruiting")
            val d = o.getJSONObject("drops")
            val k = o.getJSONObject("crafting")
            val u = k.getJSONObject("upgrade")
            val p = o.getJSONObject("progression")
            val r = o.getJSONObject("encounters")
            val e = r.getJSONObject("elite")
            val w = r.getJSONObject("power")
            // The values are passed by position, so their order must match each constructor's
            // parameters.
            val recruiting = Recruiting(c.getInt("start"), c.getInt("gold"))
            val drops = Drops(d.getInt("common"), d.getInt("supply"))
            // materials become a list of Material; salvage and the three upgrade rates come from
            // crafting and its nested upgrade object.
            val crafting = Crafting(
                k.getJSONArray("materials").objects().map { Material(it.getString("id"), it.getString("name")) },
                k.getInt("salvage"),
                u.getInt("scrap"),
                u.getInt("essence"),
                u.getInt("gold"),
            )
            val b = o.getJSONObject("base")
            // Each list entry is a cost map, read later by index through buildCost, fortifyCost
            // and techCost.
            val base = BaseRules(
                b.getJSONArray("buildings").objects().map(::counts),
                b.getJSONArray("strongholds").objects().map(::counts),
                b.getJSONArray("tech").objects().map(::counts),
            )
            val progression = Progression(p.getInt("cap"), p.getInt("curve"), p.getInt("abilityGrowth"), p.getInt("xpGrowth"))
            // Rules takes eleven positional values, and EliteRules and Weights are built inline in
            // the same order as their constructors.
            val rules = Rules(
                r.getInt("difficulty"),
                r.getInt("finalStage"),
                r.getInt("maxEnemies"),
                r.getInt("tolerance"),
                r.getInt("attempts"),
                r.getInt("stages"),
                r.getInt("partySize"),
                EliteRules(e.getInt("level"), e.getInt("hp"), e.getInt("offense"), e.getInt("defense"), e.getInt("xp")),
                Weights(
                    w.getInt("hp"), w.getInt("damage"), w.getInt("area"), w.getInt("support"), w.getInt("defense"),
                    w.getInt("speed"), w.getInt("unit"), w.getInt("ward"), w.getInt("regen"), w.getInt("stun"),
                ),
            )
            val factions = o.getJSONArray("factions").objects().map { f ->
                val a = f.getJSONObject("alignment")
                val alignment = Alignment(
                    AlignmentKind.valueOf(a.getString("kind").capitalized()),
                    a.getInt("percent"),
                    a.getInt("minimum"),
                    a.getString("text"),
                )
                val h = f.getJSONObject("base")
                val resource = h.getJSONObject("resource")
                // The resource id stored here is what baseCost substitutes for the "resource" key
                // in cost maps.
                val home = Home(h.getString("stronghold"), h.getString("building"), resource.getString("id"), resource.getString("name"))
                // A tech's effects are a free-form map of key to amount, and research and
                // goldBonus sum them by key.
                val tech = f.getJSONArray("tech").objects().map { t ->
                    Tech(
                        t.getString("id"),
                        t.getString("name"),
                        t.getString("branch"),
                        t.getInt("tier"),
                        t.getString("text"),
                        counts(t.getJSONObject("effects")),
                    )
                }
                Faction(
                    f.getString("id"),
                    f.getString("name"),
                    f.getString("color"),
                    f.getString("text"),
                    f.getJSONArray("heroes").strings(),
                    alignment,
                    home,
                    tech,
                )
            }
            // Heroes and creeps share one archetype parser and differ only in which list holds
            // them.
            val heroes = o.getJSONArray("heroes").objects().map(::archetype)
            val creeps = o.getJSONArray("creeps").objects().map(::archetype)
            val groups = o.getJSONArray("groups").objects().map {
                Group(
                    it.getString("id"),
                    it.getString("name"),
                    it.getInt("level"),
                    it.getJSONArray("creeps").strings(),
                    it.getJSONArray("items").strings(),
                )
            }
            val items = o.getJSONArray("items").objects().map {
                Item(
                    it.getString("id"),
                    it.getString("name"),
                    Slot.valueOf(it.getString("slot").capitalized()),
                    it.getBoolean("rare"),
                    stats(it.getJSONObject("bonus")),
                    stats(it.getJSONObject("growth")),
                )
            }
            val supplies = o.getJSONArray("supplies").objects().map {
                Supply(
                    it.getString("id"),
                    it.getString("name"),
                    it.getString("text"),
                    targets.getValue(it.getString("target")),
                    it.getInt("price"),
                    it.getJSONArray("effects").objects().map(::effect),
                    counts(it.getJSONObject("recipe")),
                )
            }
            // The opening encounter is parsed on its own, outside the groups list.
            val first = encounter(o.getJSONObject("first"))
            return Game(recruiting, drops, crafting, base, progression, rules, factions, heroes, creeps, groups, items, supplies, first)
        }

        private fun archetype(o: JSONObject): Archetype {
            val id = o.getString("id")
            val name = o.getString("name")
            val hp = o.getInt("hp")
            val speed = o.getInt("speed")
            val strength = o.getInt("strength")
            val magic = o.getInt("magic")
            val defense = o.getInt("defense")
            // xp is optional and defaults to 0.
            val xp = o.optInt("xp", 0)
            // With no growth object the archetype has null growth, so atLevel keeps its stats
            // flat.
            val growth = o.optJSONObject("growth")?.let {
                Growth(it.getInt("hp"), it.getInt("strength"), it.getInt("magic"), it.getInt("defense"), it.getInt("speed"))
            }
            val abilities = o.getJSONArray("abilities").objects().map(::ability)
            // optString returns an empty string for a missing role, which is turned into null
            // here.
            val role = o.optString("role").takeIf { it.isNotEmpty() }
            // unlock is null when absent, and its missing fields default to false and 0.
            val unlock = o.optJSONObject("unlock")?.let {
                Unlock(it.optBoolean("campaign", false), it.optInt("price", 0), it.optInt("level", 0))
            }
            // unlock is passed by name, so the parameters between role and unlock, including
            // elite, keep their defaults.
            return Archetype(id, name, hp, speed, strength, magic, defense, xp, growth, abilities, role, unlock = unlock)
        }

        private fun ability(o: JSONObject): Ability = Ability(
            o.getString("id"),
            o.getString("name"),
            o.getString("text"),
            targets.getValue(o.getString("target")),
            o.getInt("cooldown"),
            o.getInt("level"),
            o.getJSONArray("effects").objects().map(::effect),
        )

        private fun effect(o: JSONObject): Effect {
            // The JSON kind is lower-case first, e.g. "heal" becomes Heal; an unknown kind throws.
            val kind = Kind.valueOf(o.getString("kind").capitalized())
            val amount = o.getInt("amount")
            // A missing or empty scale gives null, meaning the effect does not scale with a stat.
            val scale = o.optString("scale").takeIf { it.isNotEmpty() }?.let { Stat.valueOf(it.capitalized()) }
            // self and percent are optional and default to false.
            return Effect(kind, amount, scale, o.optBoolean("self", false), o.optBoolean("percent", false))
        }

        /**
         * Every key's value must be an integer, or getInt throws; an empty object gives an empty
         * map.
         */
        private fun counts(o: JSONObject): Map<String, Int> =
            o.keys().asSequence().associateWith { o.getInt(it) }

        /**
         * A stat missing from the object counts as 0.
         */
        private fun stats(o: JSONObject): Stats = Stats(
            o.optInt("hp", 0),
            o.optInt("strength", 0),
            o.optInt("magic", 0),
            o.optInt("defense", 0),
            o.optInt("speed", 0),
        )

        private fun encounter(o: JSONObject): Encounter = Encounter(
            o.getString("id"),
            o.getString("group"),
            o.getString("name"),
            o.getJSONArray("creeps").strings(),
        )

        /**
         * Only the first character is uppercased; the rest of the string is left unchanged.
         */
        private fun String.capitalized(): String = replaceFirstChar { it.uppercase() }

        /**
         * Throws if any element is not an object.
         */
        private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

        private fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }
    }
}
