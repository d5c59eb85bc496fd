package lol.vidya.hello

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// What the party has earned and collected. Hero levels are derived from `xp` rather than stored.
data class Roster(
    val unlocked: List<String> = emptyList(),
    val xp: Map<String, Int> = emptyMap(),
    val gold: Int = 0,
    // Every piece of gear the player owns.
    val items: List<Owned> = emptyList(),
    val equipped: Map<String, Map<String, Int>> = emptyMap(),  // who → slot → N
    val supplies: Map<String, Int> = emptyMap(),               // supply id → count held
    // The number the next received piece gets. It only ever goes up; salvaging a piece does not free
    // its number.
    val next: Int = 1,
    // Resource id → amount held.
    val materials: Map<String, Int> = emptyMap(),
    // Building and stronghold level per faction id.
    val base: Map<String, Base> = emptyMap(),
    // Researched tech ids.
    val researched: List<String> = emptyList(),
) {
    // Maps are written in key order, so the same roster always encodes to the same text.
    fun encode(): String {
        fun counts(m: Map<String, Int>): String {
            val body = m.toSortedMap().entries.joinToString(",") { "${JSONObject.quote(it.key)}:${it.value}" }
            return "{$body}"
        }

        val worn = equipped.toSortedMap().entries.joinToString(",") { (who, slots) ->
            "${JSONObject.quote(who)}:${counts(slots)}"
        }.let { "{$it}" }
        // Items keep their list order rather than being sorted, so the receipt order survives a
        // save.
        val owned = items.joinToString(",") { "{\"id\":${JSONObject.quote(it.id)},\"level\":${it.level},\"n\":${it.n}}" }.let { "[$it]" }
        val bases = base.toSortedMap().entries.joinToString(",") { (who, b) ->
            "${JSONObject.quote(who)}:{\"building\":${b.building},\"stronghold\":${b.stronghold}}"
        }.let { "{$it}" }
        // Top-level keys are written in alphabetical order as well.
        return "{" +
            "\"base\":$bases," +
            "\"equipped\":$worn," +
            "\"gold\":$gold," +
            "\"items\":$owned," +
            "\"materials\":${counts(materials)}," +
            "\"next\":$next," +
            "\"researched\":${JSONArray(researched)}," +
            "\"supplies\":${counts(supplies)}," +
            "\"unlocked\":${JSONArray(unlocked)}," +
            "\"xp\":${counts(xp)}" +
            "}"
    }

    // Take what a battle dropped. Each piece gets the next number, in the order they were won; the lines
    // returned say what was found.
    fun receive(game: Game, loot: Loot): Pair<Roster, List<String>> {
        val lines = mutableListOf<String>()
        // A local copy, so each piece takes the next number in turn; the advanced value is stored
        // back with the roster.
        var next = next
        val items = loot.items.map { found ->
            val owned = Owned(found.id, found.level, next)
            lines += "Found ${game.item(owned.id).name} (level ${owned.level})."
            next++
            owned
        }
        val supplies = supplies.toMutableMap()
        for (id in loot.supplies) {
            supplies[id] = (supplies[id] ?: 0) + 1
            lines += "Found ${game.supply(id).name}."
        }
        // New pieces are appended, so items stays in the order pieces were received.
        return copy(items = this.items + items, supplies = supplies, next = next) to lines
    }

    // Wear a piece. A slot holds one piece, so whatever was there is replaced. If another hero already
    // has this piece it moves, rather than being copied.
    fun equip(game: Game, hero: String, n: Int): Roster? {
        val owned = items.firstOrNull { it.n == n } ?: return null
        // Removing n from every hero first is what makes equipping a worn piece move it. A hero
        // left with no pieces keeps an empty map.
        val stripped = equipped.mapValues { (_, slots) -> slots.filterValues { it != n } }.toMutableMap()
        stripped[hero] = (stripped[hero] ?: emptyMap()) + (game.item(owned.id).slot.key to n)
        return copy(equipped = stripped)
    }

    /**
     * A hero with no entry still gets an empty one.
     */
    fun unequip(hero: String, slot: Slot) = copy(equipped = equipped + (hero to (equipped[hero] ?: emptyMap()) - slot.key))

    // The pieces a hero is wearing, in slot order.
    fun gear(hero: String): List<Owned> {
        val slots = equipped[hero] ?: emptyMap()
        // A slot whose number matches no owned piece is skipped.
        return Slot.values().mapNotNull { slot -> slots[slot.key]?.let { n -> items.firstOrNull { it.n == n } } }
    }

    // Who, if anyone, is wearing this piece.
    fun wearer(n: Int): String? = equipped.entries.firstOrNull { n in it.value.values }?.key

    // Break a piece down into materials. You cannot break down what a hero is wearing.
    fun salvage(game: Game, n: Int): Roster? {
        val owned = items.firstOrNull { it.n == n } ?: return null
        // Refusing worn pieces means salvaging never leaves a slot holding a number with no piece.
        if (wearer(n) != null) return null
        val gained = materials.toMutableMap()
        for ((resource, amount) in game.salvageYield(owned)) gained[resource] = (gained[resource] ?: 0) + amount
        return copy(items = items.filterNot { it.n == n }, materials = gained)
    }

    /**
     * A resource not held counts as 0.
     */
    fun affords(cost: Map<String, Int>, price: Int = 0) =
        this.gold >= price && cost.all { (resource, n) -> (materials[resource] ?: 0) >= n }

    /**
     * Does not check funds; every caller checks affords first. Zero amounts are filtered out so a
     * free resource adds no key. Example: 10 scrap with a cost of 4 leaves 6.
     */
    private fun pay(cost: Map<String, Int>, price: Int = 0) =
        copy(
            gold = this.gold - price,
            materials = materials + cost.filterValues { it > 0 }
                .mapValues { (resource, n) -> (materials[resource] ?: 0) - n },
        )

    // Refuses, rather than paying part of the price, when the cost can't be met or the piece is at the cap.
    fun upgrade(game: Game, n: Int): Roster? {
        val owned = items.firstOrNull { it.n == n } ?: return null
        if (owned.level >= game.progression.cap) return null
        val cost = game.upgradeCost(owned)
        val needs = mapOf("scrap" to cost.scrap, "essence" to cost.essence)
        if (!affords(needs, cost.gold)) return null
        val paid = pay(needs, cost.gold)
        return paid.copy(items = items.map { if (it.n == n) it.copy(level = it.level + 1) else it })
    }

    // Make one supply from materials.
    fun craft(game: Game, id: String): Roster? {
        val recipe = game.supply(id).recipe
        if (!affords(recipe)) return null
        val paid = pay(recipe)
        return paid.copy(supplies = supplies + (id to (supplies[id] ?: 0) + 1))
    }

    // Raise a faction's building by one, or return null when that isn't possible yet: the faction needs
    // a hero, its stronghold must be high enough for the current building, and the cost must be met.
    fun build(game: Game, factionId: String): Roster? {
        val faction = game.factions.firstOrNull { it.id == factionId } ?: return null
        if (factionLevel(game, faction) == 0) return null
        val b = baseOf(faction)
        // The entry at the current building level holds what raising it needs; past the end of the
        // list there is no entry, so the call refuses.
        val building = game.base.buildings.getOrNull(b.building) ?: return null
        // An entry with no "stronghold" key sets no stronghold requirement.
        if (b.stronghold < (building["stronghold"] ?: 0)) return null
        val cost = game.buildCost(faction, b.building + 1)
        // Gold in a cost map comes out of the gold balance, not materials, so it is taken out
        // before the material check.
        val needs = cost - "gold"
        if (!affords(needs, cost["gold"] ?: 0)) return null
        return pay(needs, cost["gold"] ?: 0).copy(base = base + (factionId to b.copy(building = b.building + 1)))
    }

    fun fortify(game: Game, factionId: String): Roster? {
        val faction = game.factions.firstOrNull { it.id == factionId } ?: return null
        if (factionLevel(game, faction) == 0) return null
        val b = baseOf(faction)
        // Refuses once the stronghold is past the list size: with three entries, a stronghold at 3
        // may still rise to 4, but one at 4 is refused.
        if (b.stronghold - 1 >= game.base.strongholds.size) return null
        val cost = game.fortifyCost(faction, b.stronghold + 1)
        val needs = cost - "gold"
        if (!affords(needs, cost["gold"] ?: 0)) return null
        return pay(needs, cost["gold"] ?: 0).copy(base = base + (factionId to b.copy(stronghold = b.stronghold + 1)))
    }

    fun study(game: Game, id: String): Study {
        val (tech, faction) = game.tech(id)
        if (id in researched) return Study.Done
        // Each tier of a branch needs the one before it researched first.
        val before = faction.tech.firstOrNull { it.branch == tech.branch && it.tier == tech.tier - 1 }
        // A tier with no earlier tier in its branch needs only an unlocked hero from the faction.
        if (factionLevel(game, faction) == 0 || (before != null && before.id !in researched)) return Study.Locked
        // The stronghold level must be at least the tech's tier.
        if (baseOf(faction).stronghold < tech.tier) return Study.Stronghold
        val cost = game.techCost(faction, tech.tier)
        return if (affords(cost - "gold", cost["gold"] ?: 0)) Study.Ready else Study.Cost
    }

    fun research(game: Game, id: String): Roster? {
        // Goes through study so research applies exactly the checks study reports.
        if (study(game, id) != Study.Ready) return null
        val (tech, faction) = game.tech(id)
        val cost = game.techCost(faction, tech.tier)
        return pay(cost - "gold", cost["gold"] ?: 0).copy(researched = researched + id)
    }

    // Each faction with heroes in the party produces its resource: its stronghold level times the number
    // of its heroes fielded.
    fun produce(game: Game, party: List<String>): Pair<Roster, List<String>> {
        val materials = materials.toMutableMap()
        val lines = mutableListOf<String>()
        for (faction in game.factions) {
            val here = party.count { it in faction.heroes }
            if (here == 0) continue
            val base = baseOf(faction)
            // Example: stronghold 2 with three of the faction's heroes fielded yields 6.
            val amount = base.stronghold * here
            materials[faction.base.resourceId] = (materials[faction.base.resourceId] ?: 0) + amount
            lines += "+$amount ${faction.base.resourceName}"
        }
        return copy(materials = materials) to lines
    }

    fun buySupply(game: Game, id: String): Roster? {
        val price = game.supply(id).price
        if (gold < price) return null
        return copy(gold = gold - price, supplies = supplies + (id to (supplies[id] ?: 0) + 1))
    }

    // Used up by a battle. Returns null rather than going negative.
    fun spend(id: String): Roster? {
        val n = supplies[id] ?: 0
        // A supply used down to zero stays in the map with count 0.
        return if (n > 0) copy(supplies = supplies + (id to n - 1)) else null
    }

    fun level(game: Game, id: String) = game.level(xp[id] ?: 0)

    // A faction's level is the level of the best unlocked hero from it, or 0 if none is unlocked.
    fun factionLevel(game: Game, faction: Faction) =
        faction.heroes.filter { it in unlocked }.maxOfOrNull { level(game, it) } ?: 0

    fun baseOf(faction: Faction) = base[faction.id] ?: Base()

    // How many heroes a faction can hold: the recruiting start plus its building level.
    fun capacity(game: Game, faction: Faction) = game.recruiting.start + baseOf(faction).building

    /**
     * Strictly less: a faction already at capacity has no room.
     */
    fun room(game: Game, faction: Faction) = faction.heroes.count { it in unlocked } < capacity(game, faction)

    // Whether this hero can join, and if not, why. Room is checked before the campaign, level and gold
    // requirements.
    fun recruit(game: Game, id: String): Recruit {
        if (id in unlocked) return Recruit.Owned
        // A hero with no unlock is a starter and can never be bought.
        val unlock = game.hero(id).unlock ?: return Recruit.Start
        if (!room(game, game.faction(id))) return Recruit.Room
        if (unlock.campaign) return Recruit.Campaign
        if (factionLevel(game, game.faction(id)) < unlock.level) return Recruit.Level
        return if (gold < unlock.price) Recruit.Gold else Recruit.Ready
    }

    fun buy(game: Game, id: String): Roster? {
        if (recruit(game, id) != Recruit.Ready) return null
        // recruit returns Ready only after finding unlock non-null.
        val unlock = game.hero(id).unlock!!
        return copy(unlocked = unlocked + id, gold = gold - unlock.price)
    }

    // After a stage, the first campaign hero of a fielded hero's faction joins, if not yet unlocked and
    // the faction has room. At most one hero joins per call.
    fun complete(game: Game, party: List<String>): Pair<Roster, List<String>> {
        for (id in party) {
            val faction = game.faction(id)
            // Only the faction's first campaign hero is considered; once that one is unlocked,
            // this faction adds no one here.
            val next = faction.heroes.firstOrNull { game.hero(it).unlock?.campaign == true }
                ?: continue
            if (next !in unlocked && room(game, faction))
                return copy(unlocked = unlocked + next) to listOf("${game.hero(next).name} joined your heroes!")
        }
        return this to emptyList()
    }

    // Splits experience over the heroes, capped at the level cap's threshold, and returns notices for
    // each level reached and each ability learned on the way.
    fun award(game: Game, heroes: List<String>, amount: Int): Pair<Roster, List<String>> {
        val xp = xp.toMutableMap()
        val share = game.share(amount, heroes.size)
        val levels = mutableListOf<String>()
        for (id in heroes) {
            val before = level(game, id)  // the level before this award
            // Capping XP at the cap level's threshold keeps a hero from ever passing the cap.
            xp[id] = minOf((xp[id] ?: 0) + share, game.threshold(game.progression.cap))
            val after = game.level(xp.getValue(id))
            if (after > before) {
                val hero = game.hero(id)
                levels += "${hero.name} reached level $after!"
                // The range covers every level passed, so a jump from 2 to 4 teaches the abilities
                // of levels 3 and 4, not 2.
                for (ability in hero.abilities) if (ability.level in (before + 1)..after) levels += "${hero.name} learned ${ability.name}."
            }
        }
        // Gold earned, raised by the percentage bonus from the heroes and research.
        val income = game.gold(amount) * (100 + game.goldBonus(heroes, researched)) / 100
        return copy(xp = xp, gold = gold + income) to levels
    }

    /**
     * apply updates the preferences in memory at once and writes to disk in the background.
     */
    fun save(context: Context) = store(context).edit().putString("roster", encode()).apply()

    companion object {
        // A missing optional key falls back to its default.
        fun decode(text: String?): Roster = try {
            // A null save becomes empty text, which is not a JSON object; the parse throws and the
            // catch below returns a fresh roster, which is what a first run gets.
            val raw = JSONObject(text ?: "")
            // Unlike the other keys, "unlocked" is required: getJSONArray throws JSONException
            // when it is absent, so the whole save is dropped and a fresh roster returned.
            val heroes = raw.getJSONArray("unlocked")
            val carried = raw.optJSONArray("items")
            val worn = raw.optJSONObject("equipped")
            Roster(
                unlocked = (0 until heroes.length()).map { heroes.getString(it) },
                xp = decodeCounts(raw.optJSONObject("xp")),
                gold = raw.optInt("gold", 0),
                items = carried?.let { list -> (0 until list.length()).map { i ->
                    val o = list.getJSONObject(i)
                    // An item missing id, level or n throws, which discards the whole save, not
                    // just that item.
                    Owned(o.getString("id"), o.getInt("level"), o.getInt("n"))
                } } ?: emptyList(),
                equipped = worn?.let { obj -> obj.keys().asSequence().associateWith { who ->
                    decodeCounts(obj.getJSONObject(who))
                } } ?: emptyMap(),
                supplies = decodeCounts(raw.optJSONObject("supplies")),
                next = raw.optInt("next", 1),
                materials = decodeCounts(raw.optJSONObject("materials")),
                base = raw.optJSONObject("base")?.let { obj -> obj.keys().asSequence().associateWith { fac ->
                    val b = obj.getJSONObject(fac)
                    // A base saved without a stronghold value loads at stronghold 1.
                    Base(b.optInt("building", 0), b.optInt("stronghold", 1))
                } } ?: emptyMap(),
                researched = raw.optJSONArray("researched")?.let { ids -> (0 until ids.length()).map { ids.getString(it) } } ?: emptyList(),
            )
        } catch (e: JSONException) { Roster() } // a corrupted save degrades to a fresh roster, never a crash

        private fun decodeCounts(m: JSONObject?): Map<String, Int> =
            m?.let { obj -> obj.keys().asSequence().associateWith { obj.getInt(it) } } ?: emptyMap()

        fun store(context: Context): SharedPreferences = context.getSharedPreferences("vidya", Context.MODE_PRIVATE)

        // Drops unlocked heroes that the current catalogue no longer contains.
        fun load(context: Context, game: Game): Roster {
            val saved = decode(store(context).getString("roster", null))
            // Only unlocked is filtered; xp and equipped entries for removed heroes stay.
            return saved.copy(unlocked = saved.unlocked.filter { id -> game.heroes.any { it.id == id } })
        }
    }
}
