# Runs Test::Unit tests for the IDE: loads the test files that match the mask in the folder, or the
# test script, and lets Test::Unit run them (with its -t/-n options from ARGV) with the reporter of
# the test tree. The test-unit library is the one whose autorunner the IDE found.
autorunner = ENV['TEAMCIY_RAKE_TU_AUTORUNNER_PATH']
if autorunner && !autorunner.empty?
  $LOAD_PATH.unshift(File.expand_path('../../..', autorunner))
end
$stdout.sync = true
require 'test/unit'
require 'test/unit/ui/teamcity/testrunner'
Test::Unit::AutoRunner.default_runner = :teamcity

script = ENV['INTELLIJ_IDEA_RUN_CONF_SCRIPT_PATH']
files = if script && !script.empty?
          [script]
        else
          Dir.glob(File.join(ENV['INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH'], ENV['INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK'])).sort
        end
files.each { |file| require File.expand_path(file) }
