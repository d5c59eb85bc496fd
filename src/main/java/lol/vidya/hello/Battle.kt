package lol.vidya.hello

import kotlin.math.max
import kotlin.math.min

/** A single engagement between the player's heroes and the opposing creeps. */
class Battle(heroes: List<Archetype>, creeps: List<Archetype>) {

    val units = heroes.map { Combatant(it, Side.Hero) } + creeps.map { Combatant(it, Side.Creep) }
    var round = 1
        private set
    private var turn = 0
    var outcome: Outcome? = null
        private set
    val log = mutableListOf<String>()

    /**
     * This must be set before the init block, which reads current.
     */
    private var order = initiative()
    private var minor = false // a supply was already used this turn

    init {
        begin(current)
    }

    /** Index of the combatant whose turn it is now. */
    val current get() = order[turn]

    /** Turn start: regrow health. */
    private fun begin(i: Int) {
        val u = units[i]
        val grown = min(u.archetype.regen, u.archetype.hp - u.hp)
        if (grown > 0) {
            u.hp += grown
            log += "${u.archetype.name} regrows $grown health."
        }
    }

    /** Supplies can be used once per turn, on a hero's turn, while the battle is undecided. */
    fun canUse() = outcome == null && !minor && units[current].side == Side.Hero

    fun supplyTargets(supply: Supply): List<Int> {
        val side = units[current].side
        return when (supply.target) {
            Target.Ally -> units.indices.filter { units[it].alive && units[it].side == side }
            Target.Enemy -> units.indices.filter { units[it].alive && units[it].side != side }
            else -> emptyList()
        }
    }

    /** Spend a supply. It does not end the turn; [act] does. */
    fun use(supply: Supply, target: Int? = null): Boolean {
        if (!canUse()) return false
        val actor = current
        log += "${units[actor].archetype.name} used ${supply.name}" + (target?.let { " on ${units[it].archetype.name}" } ?: "") + "."
        for (e in supply.effects) {
            for (t in affected(supply.target, actor, target)) {
                if (units[t].alive) {
                    // A percent effect scales with the target's max health. For example, 25 on 80
                    // gives 20.
                    val amount = if (e.percent) units[t].archetype.hp * e.amount / 100 else e.amount
                    apply(e, amount, t)
                }
            }
        }
        minor = true
        // A supply can end the battle, but it never ends the turn.
        settle()
        return true
    }

    private fun affected(kind: Target, actor: Int, target: Int?): List<Int> {
        val side = units[actor].side
        return when (kind) {
            // Single-target kinds need a target; a null one throws here.
            Target.Ally, Target.Enemy -> listOf(target!!)
            Target.AllEnemies -> units.indices.filter { units[it].alive && units[it].side != side }
            Target.AllAllies -> units.indices.filter { units[it].alive && units[it].side == side }
            Target.Yourself -> listOf(actor)
        }
    }

    fun ability(index: Int) = units[current].archetype.abilities[index]
    fun cooldown(index: Int) = units[current].cooldowns[ability(index).id] ?: 0
    fun ready(index: Int) = cooldown(index) == 0

    /** Who the ability would hit, for a human picking a target. Self and area need none. */
    fun targets(index: Int): List<Int> {
        val side = units[current].side
        return when (ability(index).target) {
            Target.Ally -> units.indices.filter { units[it].alive && units[it].side == side }
            Target.Enemy -> units.indices.filter { units[it].alive && units[it].side != side }
            else -> emptyList()
        }
    }

    fun act(index: Int, target: Int? = null) {
        val actor = current
        val a = ability(index)
        val ids = affected(a.target, actor, target)
        log += "${units[actor].archetype.name} used ${a.name}" + (target?.let { " on ${units[it].archetype.name}" } ?: "") + "."
        var dealt = 0
        for (e in a.effects) {
            // Self-only effects hit the actor whatever the ability targets.
            for (t in (if (e.toSelf) listOf(actor) else ids)) {
                if (units[t].alive) dealt += apply(e, units[actor].archetype.amount(e), t)
            }
        }
        // leech: heal for a share of the damage this turn's ability dealt
        val actorUnit = units[actor]
        // Integer share of damage dealt, capped at missing health. For example, drain 20 on 12
        // dealt gives 2. There is no leech if the actor died during its own ability.
        val leech = min(actorUnit.archetype.drain * dealt / 100, actorUnit.archetype.hp - actorUnit.hp)
        if (leech > 0 && actorUnit.alive) {
            actorUnit.hp += leech
            log += "${actorUnit.archetype.name} drains $leech health."
        }
        endTurn(actor, a)
    }

    /**
     * A simple AI: the last ready ability that isn't a wasted heal, aimed at
     * the target with the least health. If none qualifies, the first ability
     * on the first available target.
     */
    fun autoAct() {
        val me = units[current]
        var chosen = -1
        for (i in me.archetype.abilities.indices.reversed()) {
            if (!ready(i)) continue
            val a = me.archetype.abilities[i]
            val aimed = if (a.target == Target.Yourself) listOf(current)
                else units.indices.filter { units[it].alive && units[it].side == me.side }
            // A heal-only ability is skipped when every aimed unit is at full health. A non-self
            // ability is judged against all living allies.
            if (a.effects.all { it.kind == Kind.Heal } && aimed.all { units[it].hp >= units[it].archetype.hp }) continue
            chosen = i
            break
        }
        if (chosen == -1) {
            // This fallback may use ability 0 even while it is cooling down.
            act(0, targets(0).firstOrNull())
            return
        }
        act(chosen, targets(chosen).minByOrNull { units[it].hp })
    }

    /** Experience from defeated creeps; halved unless the battle was won. */
    fun experience(): Int {
        val won = units.filter { it.side == Side.Creep && !it.alive }.sumOf { it.archetype.xp }
        // Halving rounds down; 15 gives 7.
        return if (outcome == Outcome.Won) won else won / 2
    }

    /** A creep always uses its first ready ability on the target with the least health. */
    fun creepAct() {
        val abilities = units[current].archetype.abilities
        // Ability 0 is used when nothing is ready.
        val i = abilities.indices.firstOrNull { ready(it) } ?: 0
        act(i, targets(i).minByOrNull { units[it].hp })
    }

    /** Apply one effect to [target]; returns the damage dealt. */
    private fun apply(e: Effect, amount: Int, target: Int): Int {
        val u = units[target]
        val who = u.archetype.name
        when (e.kind) {
            Kind.Damage -> {
                // Defense is subtracted first, but a hit always does at least 1. Shield then soaks
                // what remains. For example, 10 against defense 4 gives 6; a shield of 4 lets 2
                // through. The full 6 is returned, so leech also counts blocked damage.
                val gross = max(1, amount - u.archetype.defense)
                val absorbed = min(u.shield, gross)
                val through = gross - absorbed
                u.shield -= absorbed; u.hp = max(0, u.hp - through)
                log += when {
                    through == 0 -> "$who's shield blocks $absorbed damage."
                    absorbed > 0 -> "$who takes $through damage ($absorbed blocked)."
                    else -> "$who takes $through damage."
                }
                // A unit can revive only once. It returns with that percentage of max health, but
                // never less than 1. For example, 50 max health at 30 gives 15.
                if (!u.alive && u.archetype.revive > 0 && !u.revived) {
                    u.revived = true
                    u.hp = max(1, u.archetype.hp * u.archetype.revive / 100)
                    log += "$who rises again!"
                } else if (!u.alive) log += "$who is defeated."
                return gross
            }
            Kind.Heal -> { val healed = min(amount, u.archetype.hp - u.hp); u.hp += healed; log += "$who recovers $healed health." }
            Kind.Shield -> { u.shield += amount; log += "$who gains $amount shield." }
            // Stuns don't stack; the longer one wins.
            Kind.Stun -> { u.stun = max(u.stun, amount); log += "$who is stunned." }
            Kind.Cleanse -> { u.stun = 0; log += "$who shakes off the stun." }
        }
        return 0
    }

    private fun endTurn(actor: Int, a: Ability) {
        tick(actor)
        // The cooldown is set after the tick, so a fresh cooldown is not cut by one on the turn it
        // is used.
        if (a.cooldown > 0) units[actor].cooldowns[a.id] = a.cooldown
        // Once the battle is decided, the turn no longer advances.
        if (!settle()) advance()
    }

    private fun settle(): Boolean {
        when {
            units.none { it.side == Side.Creep && it.alive } -> { outcome = Outcome.Won; log += "Victory!" }
            units.none { it.side == Side.Hero && it.alive } -> { outcome = Outcome.Lost; log += "Defeat." }
        }
        return outcome != null
    }

    /** Turn end: advance the actor's cooldowns. */
    private fun tick(i: Int) {
        units[i].cooldowns.replaceAll { _, v -> max(0, v - 1) }
    }

    /** Move to the next living combatant, applying stun. */
    private fun advance() {
        minor = false
        while (true) {
            turn++
            if (turn == order.size) { round++; order = initiative(); turn = 0 }
            val i = order[turn]
            val u = units[i]
            // Units that died after the order was built are skipped.
            if (!u.alive) continue
            // A stunned unit loses its turn, but its stun and cooldowns still count down.
            if (u.stun > 0) {
                u.stun--
                tick(i)
                log += "${u.archetype.name} is stunned and loses the turn."
                continue
            }
            begin(i)
            return
        }
    }

    /**
     * Faster units go first, and ties go to the lower index.
     */
    private fun initiative() =
        units.indices.filter { units[it].alive }.sortedWith(compareByDescending<Int> { units[it].archetype.speed }.thenBy { it })
}
