package lol.vidya.hello;

public final class R {

    private R() { }

    public static final class drawable {

        // Faction icons
        public static int faction_realm    = 2130968618;
        public static int faction_divine   = 2130968617;
        public static int faction_void     = 2130968619;
        public static int faction_wild     = 2130968620;

        public static int avatar_mage           = 2130968596;
        public static int avatar_rogue          = 2130968603;
        public static int avatar_ranger         = 2130968602;
        public static int avatar_knight         = 2130968594;
        public static int avatar_paladin        = 2130968601;
        public static int avatar_necromancer    = 2130968597;
        public static int avatar_hunter         = 2130968592;
        public static int avatar_battlemage     = 2130968580;
        public static int avatar_shadowblade    = 2130968605;
        public static int avatar_templar        = 2130968609;
        public static int avatar_warlock        = 2130968615;
        public static int avatar_cleric         = 2130968583;
        public static int avatar_druid          = 2130968586;
        public static int avatar_beastmaster    = 2130968581;
        public static int avatar_crossbowman    = 2130968584;
        public static int avatar_alchemist      = 2130968576;
        public static int avatar_warden         = 2130968614;
        public static int avatar_inquisitor     = 2130968593;
        public static int avatar_voidcaller     = 2130968612;
        public static int avatar_shaman         = 2130968606;

        public static int avatar_thug         = 2130968610;
        public static int avatar_bandit       = 2130968578;
        public static int avatar_goblin       = 2130968588;
        public static int avatar_skeleton     = 2130968607;
        public static int avatar_wolf         = 2130968616;

        public static int avatar_ogre         = 2130968598;
        public static int avatar_ghoul        = 2130968587;
        public static int avatar_hexer        = 2130968591;
        public static int avatar_dire_wolf    = 2130968585;
        public static int avatar_goblin_shaman = 2130968590;
        public static int avatar_bandit_captain = 2130968579;

        public static int avatar_lich         = 2130968595;
        public static int avatar_ogre_warlord = 2130968599;
        public static int avatar_stormcaller  = 2130968608;
        public static int avatar_goblin_chief = 2130968589;
        public static int avatar_alpha_wolf   = 2130968577;

        public static int avatar_treant       = 2130968611;
        public static int avatar_seraph       = 2130968604;
        public static int avatar_war_hound    = 2130968613;
        public static int avatar_bone_colossus = 2130968582;
        public static int avatar_oracle       = 2130968600;

        public static int ic_launcher_foreground = 2130968627;

        private drawable() { }
    }

    public static final class color {

        public static int ic_launcher_background = 2130837508;

        private color() { }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131230720;

        private mipmap() { }
    }
}
