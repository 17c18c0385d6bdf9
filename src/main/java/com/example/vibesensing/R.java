package com.example.vibesensing;

public final class R {
    private R() {
    }

    public static final class array {
        public static int fft_size_options = 2130903040;
        public static int sample_rate_options = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int light_purple = 2131099744;
        public static int purple_200 = 2131100409;
        public static int white = 2131100424;

        private color() {
        }
    }

    public static final class drawable {
        public static int box_style = 2131230842;
        public static int chart_border = 2131230851;
        public static int edittext_background = 2131230857;
        public static int empty_circle = 2131230858;
        public static int ic_arrow_back = 2131230859;
        public static int ic_launcher_background = 2131230870;
        public static int ic_launcher_foreground = 2131230871;
        public static int icon_ring_material_1 = 2131230880;
        public static int icon_ring_material_2 = 2131230881;
        public static int icon_ring_material_3 = 2131230882;
        public static int icon_ring_material_4 = 2131230883;
        public static int moi_settings1 = 2131230906;
        public static int moi_settings2 = 2131230907;
        public static int rounded_edit_text = 2131230959;
        public static int setup_diagram = 2131230960;
        public static int spin_glass_sample = 2131230961;
        public static int spinning_top_circle = 2131230962;
        public static int top_sample = 2131230966;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_conservation = 2131492892;
        public static int activity_info = 2131492893;
        public static int activity_main = 2131492894;
        public static int activity_physics_concepts = 2131492895;
        public static int activity_splash = 2131492896;
        public static int settings_activity = 2131492975;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    public static final class string {
        public static int Base_RPM_Display = 2131755008;
        public static int Settings = 2131755009;
        public static int Timer_Text = 2131755010;
        public static int _0 = 2131755011;
        public static int app_name = 2131755040;
        public static int graph_rpm_min = 2131755064;
        public static int ke_max = 2131755068;
        public static int kinetic_energy = 2131755069;
        public static int max_ke = 2131755108;
        public static int maximum_ke = 2131755109;
        public static int moi_settings2_desc = 2131755110;
        public static int moment_of_inertia = 2131755111;
        public static int pause = 2131755179;
        public static int peak_psd_frequencies_graph = 2131755180;
        public static int quit = 2131755181;
        public static int reset = 2131755182;
        public static int revs = 2131755183;
        public static int rpm = 2131755184;
        public static int rpm_decay_rate_sec = 2131755185;
        public static int timer = 2131755193;
        public static int todo = 2131755194;
        public static int top_speed = 2131755195;
        public static int vibe_level = 2131755196;
        public static int zero_time = 2131755197;

        private string() {
        }
    }

    public static final class id {
        public static int KEMaxLabel = 2131296261;
        public static int KEMaxValue = 2131296262;
        public static int TopStats2 = 2131296272;
        public static int TopStats3 = 2131296273;
        public static int TopStats4 = 2131296274;
        public static int aboutButton = 2131296275;
        public static int backButton = 2131296351;
        public static int circleContainer = 2131296380;
        public static int coreDiameterInput = 2131296397;
        public static int coreHeightInput = 2131296398;
        public static int coreMassInput = 2131296399;
        public static int coreMassResult = 2131296400;
        public static int coreMaterialSpinner = 2131296401;
        public static int coreRadiusInput = 2131296402;
        public static int coreRadiusResult = 2131296403;
        public static int coreStatsImage = 2131296404;
        public static int energyButton = 2131296452;
        public static int etsyButton = 2131296456;
        public static int inertiaOutput = 2131296502;
        public static int infoButton = 2131296504;
        public static int kineticEnergyOutput = 2131296511;
        public static int massDisplay = 2131296525;
        public static int maxSpeedInput = 2131296549;
        public static int maxSpeedResult = 2131296550;
        public static int minSpeedInput = 2131296553;
        public static int minSpeedResult = 2131296554;
        public static int moiDisplay = 2131296556;
        public static int moiLayout = 2131296557;
        public static int orbitingDotsView = 2131296624;
        public static int pauseButton = 2131296637;
        public static int physicsButton = 2131296640;
        public static int psdGraph = 2131296647;
        public static int quitButton = 2131296648;
        public static int resetButton = 2131296653;
        public static int ringDiameterInput = 2131296659;
        public static int ringHeightInput = 2131296660;
        public static int ringMassInput = 2131296661;
        public static int ringMassResult = 2131296662;
        public static int ringMaterialSpinner = 2131296663;
        public static int ringRadiusInput = 2131296664;
        public static int ringRadiusResult = 2131296665;
        public static int rpmDecay = 2131296668;
        public static int rpmDecayText = 2131296669;
        public static int rpmDisp = 2131296670;
        public static int rpmMaxText = 2131296671;
        public static int rpmText2 = 2131296672;
        public static int rpmTopText = 2131296673;
        public static int saveSettingsButton = 2131296674;
        public static int settingsButton = 2131296698;
        public static int settingsImage = 2131296699;
        public static int setupImage = 2131296700;
        public static int setupInstructions = 2131296701;
        public static int skipCheckBox = 2131296709;
        public static int spinningTopCircle = 2131296720;
        public static int startButton = 2131296732;
        public static int timerText = 2131296776;
        public static int timerText2 = 2131296777;
        public static int timerTopText = 2131296778;
        public static int vibrationStrength = 2131296804;
        public static int vibrationStrengthText = 2131296805;
        public static int websiteButton = 2131296815;
        public static int youtubeButton = 2131296825;

        private id() {
        }
    }

    public static final class style {
        public static int Base_Theme_VibeSensing = 2131820664;
        public static int Theme_VibeSensing = 2131821173;

        private style() {
        }
    }
}
