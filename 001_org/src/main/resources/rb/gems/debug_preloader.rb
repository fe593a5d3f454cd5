# Required (RUBYOPT -rdebug_preloader.rb) before bundler/setup in debug runs: the debugger's gems are
# activated first, so they stay on the load path when Bundler narrows it to the gems of the Gemfile.
%w(ruby-debug-ide ruby-debug-base19x ruby-debug-base linecache19).each do |name|
  begin
    gem name
  rescue LoadError
  end
end
